// Stand-in for the OpenFeint SDK's score: submitting answers at once from the stand-in leaderboard.
package com.openfeint.api.resource;

public class Score {

	public interface SubmitToCB {
		void onSuccess(boolean newHighScore);

		void onFailure(String exceptionMessage);
	}

	private final long score;

	public Score(long score, String displayText) {
		this.score = score;
	}

	public void submitTo(Leaderboard leaderboard, SubmitToCB cb) {
		cb.onSuccess(leaderboard.submit(score));
	}
}
