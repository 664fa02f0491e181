// Stand-in for Google Mobile Ads' load error: the only answer here is "no fill".
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
	public static final LoadAdError NO_FILL = new LoadAdError("No fill.");

	public LoadAdError(String message) {
		super(message);
	}
}
