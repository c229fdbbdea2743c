// Stand-in for the OpenFeint SDK's dashboard: no screen; it keeps only whether it was opened.
package com.openfeint.api.ui;

public class Dashboard {

	private static boolean opened;

	public static void open() {
		opened = true;
	}

	public static boolean isOpened() {
		return opened;
	}
}
