// Stand-in for Google Mobile Ads' banner view: no ad service is reached; every load answers "no fill".
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	private AdListener adListener;

	public AdView(Context context) {
		this(context, null);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.LTGRAY);
	}

	/**
	 * The request is ignored, unlike a real banner load.
	 */
	public void loadAd(AdRequest request) {
		post(() -> {
			if (adListener != null) {
				adListener.onAdFailedToLoad(LoadAdError.NO_FILL);
			}
		});
	}

	public void setAdListener(AdListener listener) {
		this.adListener = listener;
	}
}
