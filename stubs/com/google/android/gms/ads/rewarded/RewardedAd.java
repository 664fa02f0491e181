// Stand-in for Google Mobile Ads' rewarded ad: no ad service is reached. Every load answers
// "no fill" unless a test has called fillNextLoad(); a shown ad hands its reward to the listener.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
	private static boolean fillNext;

	/** For tests only: the next load succeeds. */
	public static void fillNextLoad() {
		fillNext = true;
	}

	public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
		if (fillNext) {
			fillNext = false;
			loadCallback.onAdLoaded(new RewardedAd());
		} else {
			loadCallback.onAdFailedToLoad(LoadAdError.NO_FILL);
		}
	}

	public void show(Activity activity, OnUserEarnedRewardListener listener) {
		listener.onUserEarnedReward(new RewardItem() {
			@Override
			public int getAmount() {
				return 1;
			}

			@Override
			public String getType() {
				return "unlock";
			}
		});
	}
}
