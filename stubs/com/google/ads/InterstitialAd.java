// Stand-in for the ad SDK's InterstitialAd (com.google.ads), which no registry here serves: it reaches no
// ad service; a loaded ad arrives later on the main thread and presents nothing but the listener's call.
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** A full-screen ad for one ad unit. */
public class InterstitialAd implements Ad {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable received = new Runnable() {
		@Override
		public void run() {
			ready = true;
			if (listener != null) {
				listener.onReceiveAd(InterstitialAd.this);
			}
		}
	};
	private AdListener listener;
	private boolean ready;

	public InterstitialAd(Activity activity, String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		handler.removeCallbacks(received);
		ready = false;
		handler.post(received);
	}

	public void stopLoading() {
		handler.removeCallbacks(received);
	}

	/** Presents a received ad once. */
	public void show() {
		if (!ready) {
			return;
		}
		ready = false;
		if (listener != null) {
			listener.onPresentScreen(this);
		}
	}
}
