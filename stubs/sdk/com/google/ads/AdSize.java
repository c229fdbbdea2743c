// Stand-in for the AdMob SDK's AdSize: only the BANNER size the screens ask for.
package com.google.ads;

public class AdSize {

	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
