// Stand-in for the ad SDK's AdListener (com.google.ads), which no registry here serves: only what SolarScreen uses.
package com.google.ads;

/** Hears what becomes of an ad. */
public interface AdListener {
	void onReceiveAd(Ad ad);

	void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error);

	void onPresentScreen(Ad ad);

	void onDismissScreen(Ad ad);

	void onLeaveApplication(Ad ad);
}
