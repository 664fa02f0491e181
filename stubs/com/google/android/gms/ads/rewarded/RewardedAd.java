// Stand-in for Google Mobile Ads' rewarded ad: no ad service is reached. Every load answers
// "no fill" unless a test has called fillNextLoad(); an ad shows once and hands its reward to the
// listener, unless a test has called closeNextShowEarly().
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
	private static boolean fillNext;
	private static boolean closeNext;
	private boolean shown;

	/** For tests only: the next load succeeds. */
	public static void fillNextLoad() {
		fillNext = true;
	}

	/** For tests only: the next shown ad is closed before its reward is earned. */
	public static void closeNextShowEarly() {
		closeNext = true;
	}

	public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
		if (fillNext) {
			fillNext = false;
			loadCallback.onAdLoaded(new RewardedAd());
		} else {
			loadCallback.onAdFailedToLoad(LoadAdError.NO_FILL);
		}
	}

	/**
	 * The reward comes inside show, not after viewing as with a real ad.
	 */
	public void show(Activity activity, OnUserEarnedRewardListener listener) {
		if (shown) {
			return;
		}
		shown = true;
		if (closeNext) {
			closeNext = false;
			return;
		}
		listener.onUserEarnedReward(new RewardItem() {});
	}
}
