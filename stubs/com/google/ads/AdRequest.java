// Stand-in for the ad SDK's AdRequest (com.google.ads), which no registry here serves: only what SolarScreen uses.
package com.google.ads;

/** What an ad is asked for with; the stand-in asks no server, so test devices change nothing. */
public class AdRequest {
	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	/** Why no ad came. */
	public enum ErrorCode {
	}

	public void addTestDevice(String device) {
	}
}
