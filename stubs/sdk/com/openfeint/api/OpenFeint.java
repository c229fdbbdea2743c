// Stand-in for the OpenFeint SDK's entry point: no server; it keeps only whether the user logged in.
package com.openfeint.api;

import android.content.Context;

public class OpenFeint {

	private static boolean userLoggedIn;

	public static void initialize(Context context, OpenFeintSettings settings, OpenFeintDelegate delegate) {
	}

	public static boolean isUserLoggedIn() {
		return userLoggedIn;
	}

	public static void login() {
		userLoggedIn = true;
	}
}
