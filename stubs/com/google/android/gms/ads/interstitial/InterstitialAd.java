// Stand-in for Google Mobile Ads' interstitial: no ad service is reached. Every load answers
// "no fill" unless a test has called fillNextLoad(); a shown ad reports shown, then dismissed.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialAd {
	private static boolean fillNext;
	private FullScreenContentCallback callback;

	/** For tests only: the next load succeeds. */
	public static void fillNextLoad() {
		fillNext = true;
	}

	/**
	 * Answers at once, inside load; the real SDK calls back later.
	 */
	public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
		if (fillNext) {
			fillNext = false;
			loadCallback.onAdLoaded(new InterstitialAd());
		} else {
			loadCallback.onAdFailedToLoad(LoadAdError.NO_FILL);
		}
	}

	public void setFullScreenContentCallback(FullScreenContentCallback callback) {
		this.callback = callback;
	}

	public void show(Activity activity) {
		if (callback != null) {
			callback.onAdShowedFullScreenContent();
			callback.onAdDismissedFullScreenContent();
		}
	}
}
