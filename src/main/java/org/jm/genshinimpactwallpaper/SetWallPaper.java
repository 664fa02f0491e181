/*
 * Sets the selected image as the home or lock-screen wallpaper as an AsyncTask. onPreExecute shows
 * a progress dialog, doInBackground decodes the drawable and logs an analytics event, and
 * onPostExecute on the main thread measures the full display, crops or scales the bitmap to fit
 * it, sets it, and shows a result dialog. The interstitial passed in is offered when that dialog
 * is dismissed.
 */
package org.jm.genshinimpactwallpaper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

public class SetWallPaper extends AsyncTask<Object, Void, Bitmap> {
	private GlobalClass objGlobal;
	private Activity curActivity;
	private String wallpaperName;
	private FirebaseAnalytics mFirebaseAnalytics;
	private ProgressDialog dialog;
	private Boolean isLock;
	private InterstitialAd mInterstitialAd;
	/**
	 * The count captured at click time, used only for the every-fourth-set ad check.
	 */
	private Integer setCount;

	public SetWallPaper(GlobalClass global, Activity currentContext, FirebaseAnalytics firebaseAnalytics
			, Boolean isLock, InterstitialAd interstitialAd, Integer intSetCount) {
		this.objGlobal = global;
		this.curActivity = currentContext;
		this.mFirebaseAnalytics = firebaseAnalytics;
		this.isLock = isLock;
		this.mInterstitialAd = interstitialAd;
		this.setCount = intSetCount;
	}

	@Override
	protected Bitmap doInBackground(Object... params) {
		Bitmap bitmap = null;
		// Index 0 means the currently selected image, the one set through setIndex in
		// MainActivity.
		this.wallpaperName = this.objGlobal.getWallpaperName(0);
		int ids = this.curActivity.getResources().getIdentifier(this.wallpaperName, "drawable", this.curActivity.getApplicationContext().getPackageName());
		//Creating the wallpaper
		try (InputStream input = this.curActivity.getResources().openRawResource(ids)) {
			bitmap = BitmapFactory.decodeStream(input);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, this.wallpaperName);
		// The event name embeds the wallpaper name, so each image is logged under its own event.
		this.mFirebaseAnalytics.logEvent("SET_" + this.wallpaperName, bundle);

		return bitmap;
	}

	@Override
	protected void onPreExecute() {
		// Indeterminate progress dialog. Whether it is still showing decides at the end whether
		// the result dialog appears.
		this.dialog = ProgressDialog.show(this.curActivity, this.curActivity.getString(R.string.title_loading),
				this.curActivity.getString(R.string.text_please_wait), true);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		//Getting the screen resolution
		Display display = this.curActivity.getWindowManager().getDefaultDisplay();
		int realWidth = 0, realHeight = 0;

		//Use Display.getRealMetrics in android 4.2 or later
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			DisplayMetrics realMetrics = new DisplayMetrics();
			display.getRealMetrics(realMetrics);

			realWidth = realMetrics.widthPixels;
			realHeight = realMetrics.heightPixels;

		}
		//Use reflection on older devices to get the raw resolution
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			try {
				Method mRealHeight = Display.class.getMethod("getRawHeight");
				Method mRealWidth = Display.class.getMethod("getRawWidth");
				realWidth = (Integer) mRealWidth.invoke(display);
				realHeight = (Integer) mRealHeight.invoke(display);
			} catch (Exception ex) {
				realWidth = display.getWidth();
				realHeight = display.getHeight();
				Log.e("Display Info", "Couldn't use reflection to get the real display metrics.");
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this.curActivity);
		if (this.isLock) {
			builder.setMessage(this.curActivity.getString(R.string.text_lockscreen_changed));
		} else {
			builder.setMessage(this.curActivity.getString(R.string.text_wallpaper_changed));
		}
		builder.setTitle(R.string.app_name);

		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				// Counts 0, 4, 8 and so on show the interstitial, and only if one had loaded when
				// the button was tapped.
				if (mInterstitialAd != null && (setCount % 4) == 0) {
					mInterstitialAd.show(curActivity);
				}
			}
		});

		//Fit the image onto the screen
		WallpaperManager wallpaperManager = WallpaperManager.getInstance(this.curActivity);
		wallpaperManager.setWallpaperOffsetSteps(1.0f, 1.0f);
		// Height over width chooses the fit. For example, 1080x2400 gives about 2.22 and the
		// bitmap is copied unchanged, 1080x2280 gives about 2.11 and it is scaled to exactly the
		// screen size, and 2.0 or less goes to the crop branch.
		float screen_ratio_true = (float) realHeight / realWidth;
		Bitmap outBitmap = null;
		if (screen_ratio_true >= 2.2) {
			outBitmap = Bitmap.createBitmap(bitmap);
		} else if (screen_ratio_true <= 2.0f) {
			int bitHeight = bitmap.getHeight();
			int bitWidth = bitmap.getWidth();
			int heightOffset = 0;

			if (realHeight > bitHeight) { //screen height > bitmap height
				heightOffset = (realHeight - bitHeight) / 2;
				bitHeight -= heightOffset;
			} else if (bitHeight <= realHeight) { //screen height == bitmap height
				heightOffset = 0;
			} else { //bitmap height > screen height
				// Example: a 1080x2160 screen (ratio 2.0) with a 1080x2400 bitmap gives an offset
				// of (2400 - 2160) / 2 = 120 and a height of 2280, so rows 120 to 2399 are kept.
				heightOffset = (bitHeight - (int) (screen_ratio_true * bitWidth)) / 2;
				bitHeight -= heightOffset;
			}
			outBitmap = Bitmap.createBitmap(bitmap, 0, heightOffset, bitWidth, bitHeight);
		} else {
			outBitmap = Bitmap.createScaledBitmap(bitmap, realWidth, realHeight, true);
			wallpaperManager.suggestDesiredDimensions(realWidth, realHeight);
		}

		try {
			if (this.isLock) {
				// Sets only the lock screen, with no crop hint and with backup allowed.
				wallpaperManager.setBitmap(outBitmap, null, true, WallpaperManager.FLAG_LOCK);
			} else {
				wallpaperManager.setBitmap(outBitmap);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// The message is replaced before the dialog is built, so the user sees the failure
			// text instead of the success text.
			builder.setMessage(this.curActivity.getString(R.string.text_wallpaper_not_changed));
		}

		// The result dialog appears only while the progress dialog is still up, and the progress
		// dialog is dismissed after the result is shown.
		if (this.dialog.isShowing()) {
			AlertDialog alert = builder.create();
			alert.show();
			this.dialog.dismiss();
		}
	}
}
