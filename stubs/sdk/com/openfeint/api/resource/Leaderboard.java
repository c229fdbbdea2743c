// Stand-in for the OpenFeint SDK's leaderboard: no server; it keeps each board's best score here.
package com.openfeint.api.resource;

import java.util.HashMap;
import java.util.Map;

public class Leaderboard {

	private static final Map<String, Long> BEST = new HashMap<String, Long>();

	private final String resourceID;

	public Leaderboard(String resourceID) {
		this.resourceID = resourceID;
	}

	/** The highest score submitted to this board, or null before the first. */
	public Long getBest() {
		return BEST.get(resourceID);
	}

	/** Keeps the score when it beats the best so far, and says whether it did. */
	boolean submit(long score) {
		Long best = BEST.get(resourceID);
		if (best != null && best >= score) {
			return false;
		}
		BEST.put(resourceID, score);
		return true;
	}
}
