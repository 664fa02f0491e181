/*
 * Reads the saved "count,premium,language" settings through GlobalClass, applies the language,
 * then builds a screen with a page spinner, a row of thumbnails, a large preview and buttons that
 * start SetWallPaper for the home or lock screen. The chosen page and image live in GlobalClass:
 * the spinner calls setPage, a thumbnail tap calls setIndex, and SetWallPaper later reads that
 * selection back. Settings are written back through concateConfig when the language changes or a
 * reward is earned. A banner ad, a rewarded ad that unlocks more thumbnails, and an interstitial
 * handed to SetWallPaper with the running set count complete the screen.
 */
package org.jm.genshinimpactwallpaper;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {
	/**
	 * Null until a load succeeds and again once it has been shown. The click handlers pass its
	 * current value to SetWallPaper and count a set only while it is non-null.
	 */
	InterstitialAd mInterstitialAd = null;

	private FirebaseAnalytics mFirebaseAnalytics;

	private final String TAG = MainActivity.class.getSimpleName();

	private AdView mAdView;
	private RewardedAd mRewardedAd;
	private RewardedAdLoadCallback rewardedAdLoadCallback;

	LinearLayout previewLayout;
	ImageView previewImage;
	private GlobalClass objGlobal;
	/**
	 * Persisted as the first field of the config. It is passed to SetWallPaper before being
	 * incremented, so the ad check there sees the count as it was before this set.
	 */
	private int setCount = 0;
	/**
	 * 1 once the rewarded ad has been watched, 0 otherwise. It decides how many thumbnails are
	 * listed and whether the unlock tile appears.
	 */
	private int unlockPremium = 0;
	private String language = "en";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.objGlobal = (GlobalClass) getApplicationContext();
		this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		List<String> config;
		// An empty string stands for a first run with no saved settings.
		String setting = this.objGlobal.readFromFile(this);
		if (!setting.isEmpty()) {
			// The split tolerates spaces around commas. A non-numeric first or second field makes
			// parseInt throw, so a corrupt file crashes startup.
			config = Arrays.asList(setting.split("\\s*,\\s*"));
		} else {
			config = Arrays.asList("0,0,en".split("\\s*,\\s*"));
		}
		setCount = Integer.parseInt(config.get(0));
		// Shorter saved strings fall back field by field. For example, "3" gives count 3, premium
		// 0 and language "en".
		unlockPremium = config.size() >= 2 ? Integer.parseInt(config.get(1)) : 0;
		language = config.size() >= 3 ? config.get(2) : "en";

		// Runs before setContentView so the layout inflates with the chosen locale's strings.
		// Passing false avoids saving and restarting, which would loop because onCreate would run
		// again.
		setLanguage(language, false);

		setContentView(R.layout.activity_main);
		Spinner page_spinner = this.findViewById(R.id.page_spinner);
		// The spinner reports its initial selection through onItemSelected, and that is what first
		// fills the thumbnail row.
		initPagingDropDown(page_spinner);

		//initialize button
		Button buttonSetWallpaper = findViewById(R.id.BsetWallpaper);
		Button buttonSetLockScreen = findViewById(R.id.BsetLockscreen);
		previewLayout = findViewById(R.id.imagePicker);
		previewImage = findViewById(R.id.previewImage);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		//click wallpaper button
		buttonSetWallpaper.setOnClickListener(view -> {
			// Example: with an interstitial loaded each time, five taps pass counts 0, 1, 2, 3 and
			// 4, so SetWallPaper's divisible-by-4 check offers the ad after the first and the
			// fifth set.
			new SetWallPaper(objGlobal, this, mFirebaseAnalytics, false, mInterstitialAd, setCount).execute();
			if (mInterstitialAd != null) {
				setCount++;
			}
		});

		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.ITEM_ID, this.getString(R.string.app_name));
		this.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, bundle);

		//click lock button
		buttonSetLockScreen.setOnClickListener(view -> {
			Log.i("my version", "" + Build.VERSION.SDK_INT);
			Log.i("nougat version", "" + Build.VERSION_CODES.N);
			// Setting only the lock screen uses WallpaperManager.FLAG_LOCK, which needs API 24
			// (N). Older devices get an explanation dialog instead of a task.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				builder.setMessage(this.getString(R.string.text_lockscreen_android_version));
				builder.setTitle(this.getString(R.string.title_lockscreen_android_version));
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.create().show();
			} else {
				new SetWallPaper(objGlobal, this, mFirebaseAnalytics, true, mInterstitialAd, setCount).execute();
				if (mInterstitialAd != null) {
					setCount++;
				}
			}
		});

		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView = this.findViewById(R.id.adView);
		mAdView.loadAd(adRequest);
		mAdView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// Code to be executed when an ad finishes loading.
			}

			@Override
			public void onAdFailedToLoad(LoadAdError adError) {
				// Code to be executed when an ad request fails.
			}

			@Override
			public void onAdOpened() {
				// Code to be executed when an ad opens an overlay that
				// covers the screen.
			}

			@Override
			public void onAdClicked() {
				// Code to be executed when the user clicks on an ad.
			}

			@Override
			public void onAdClosed() {
				// Code to be executed when the user is about to return
				// to the app after tapping on an ad.
			}
		});

		// The rewarded ad is requested only while premium is locked. The callback is kept in a
		// field so loadRewardedVideoAd can reuse it when it requests the next ad.
		if (unlockPremium == 0) {
			RewardedAd.load(this, this.getString(R.string.strRewardedAd),
					adRequest, rewardedAdLoadCallback = new RewardedAdLoadCallback() {
				@Override
				public void onAdFailedToLoad(LoadAdError loadAdError) {
					Log.d(TAG, loadAdError.getMessage());
					mRewardedAd = null;
				}

				@Override
				public void onAdLoaded(RewardedAd rewardedAd) {
					mRewardedAd = rewardedAd;
					Log.d(TAG, "Ad was loaded.");
				}
			});
		}
		loadInterstitialAd();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		if (id == R.id.quit) {
			System.exit(0);
			return true;
		}

		// The market: scheme needs a store app; without one, ActivityNotFoundException falls back
		// to the web page.
		if (id == R.id.action_more_app) {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example Apps")));
			} catch (android.content.ActivityNotFoundException ex) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example%20Apps&hl=en")));
			}
		}

		if (id == R.id.action_more_app_2) {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Sample Studio")));
			} catch (android.content.ActivityNotFoundException ex) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample%20Studio&hl=en")));
			}
		}

		if (id == R.id.action_switch_english) {
			// After setLanguage restarts the activity, control still falls through to the super
			// call below.
			setLanguage("en", true);
		}

		if (id == R.id.action_switch_mandarin) {
			setLanguage("zh", true);
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Produces the same comma order that onCreate parses, for example "4,1,zh".
	 */
	private String concateConfig() {
		return this.setCount + "," + this.unlockPremium + "," + this.language;
	}

	public void initPagingDropDown(Spinner spinner) {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
				R.array.page_array, R.layout.spinnertext);
		adapter.setDropDownViewResource(R.layout.spinnertext);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				// Spinner positions start at 0 and pages at 1, so position 0 selects page 1.
				objGlobal.setPage(position + 1);
				resetPreviewLayout();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});
	}

	/**
	 * Rebuilds the thumbnail row for the current page and premium state, and runs again after each
	 * page change or unlock.
	 */
	public void resetPreviewLayout() {
		int padding_left = 5;
		int padding_top = 10;
		int width = this.getResources().getDisplayMetrics().widthPixels;
		int height = this.getResources().getDisplayMetrics().heightPixels;
		int limitToShow = 5;

		if (width >= 1080) {
			limitToShow = 5;
			padding_top = 10;
		} else if (width >= 720) {
			limitToShow = 5;
			padding_top = 5;
		} else {
			limitToShow = 5;
			padding_top = 0;
			padding_left = 0;
		}
		// The height check overrides the width tiers. On a 1080x2400 screen it gives 6 per row
		// with top padding 5, so each thumbnail is 1080 / 6 = 180 px wide.
		if (height <= 2600) {
			limitToShow = 6;
			padding_top = 5;
		}

		int widthImage = width / limitToShow;

		// Without clearing, a page change would append a second set of thumbnails to the old ones.
		if (previewLayout.getChildCount() >= 1) {
			previewLayout.removeAllViews();
		}

		// Lists 15 images when premium is unlocked and 2 otherwise. The loop stops at the first
		// name with no drawable, because getIdentifier returns 0 for it, so a page with fewer
		// images ends early.
		int no_of_images = unlockPremium == 1 ? 15 : 2;
		for (int position = 1; position <= no_of_images; position++) {
			// A fresh variable for each pass gives every click listener its own index.
			Integer index = position;
			ImageView imageView = new ImageView(this);
			String name = objGlobal.getWallpaperName(index);
			int ids = getResources().getIdentifier(name, "drawable", getApplicationContext().getPackageName());
			if (ids == 0) break;
			Glide.with(this).load(ids).apply(new RequestOptions().override(
					widthImage, Target.SIZE_ORIGINAL).fitCenter()).into(imageView);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			imageView.setPadding(padding_left, padding_top, padding_left, 0);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setPreviewImage(v, index);
				}
			});
			// Selecting the first thumbnail after every rebuild keeps the preview and the
			// GlobalClass index pointing at an image on the current page.
			if (index == 1) setPreviewImage(imageView, index);
			this.previewLayout.addView(imageView);
		}

		// While locked, an unlock tile sized like the thumbnails is appended after them and opens
		// the rewarded-ad prompt.
		if (unlockPremium == 0) {
			ImageView imageViewRewarded = new ImageView(this);
			int ids = getResources().getIdentifier("unlock", "drawable", getApplicationContext().getPackageName());
			Glide.with(this).load(ids).apply(new RequestOptions().override(
					widthImage, Target.SIZE_ORIGINAL).fitCenter()).into(imageViewRewarded);
			imageViewRewarded.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			imageViewRewarded.setPadding(padding_left, padding_top, padding_left, 0);
			imageViewRewarded.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showRewardedConfirm();
				}
			});
			this.previewLayout.addView(imageViewRewarded);
		}
	}

	/**
	 * Stores the index in GlobalClass, which is how the wallpaper buttons know which image to set,
	 * then loads that drawable into the preview scaled to fit 720x1080.
	 */
	private void setPreviewImage(View view, Integer index) {
		this.objGlobal.setIndex(index);

		String name = objGlobal.getWallpaperName(index);

		int ids = getResources().getIdentifier(name, "drawable", getApplicationContext().getPackageName());
		Glide.with(this).load(ids).apply(new RequestOptions().override(
				720, 1080).fitCenter()).into(this.previewImage);
	}

	/**
	 * Changes the locale of the app's resources. With refresh, it saves the settings and restarts
	 * the activity so every view re-inflates in the new language, and onCreate then reads that
	 * language back.
	 */
	public void setLanguage(String lang, boolean refresh) {
		this.language = lang;
		Locale post_lang = new Locale(lang);
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		android.content.res.Configuration conf = res.getConfiguration();
		conf.locale = post_lang;
		res.updateConfiguration(conf, dm);
		if (refresh) {
			this.objGlobal.writeToFile(this.concateConfig());
			Intent refresh_activity = new Intent(this, MainActivity.class);
			this.startActivity(refresh_activity);
			this.finish();
		}
	}

	private void showRewardedConfirm() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(this.getString(R.string.text_watch_rewarded));
		builder.setTitle(R.string.app_name);

		builder.setPositiveButton(this.getString(R.string.text_unlock_now), (dialog, which) -> loadRewardedVideoAd());

		builder.setNegativeButton(this.getString(R.string.text_unlock_later), (dialog, id) -> dialog.dismiss());
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void loadRewardedVideoAd() {
		// mRewardedAd is set only by the load callback, requested in onCreate and after each show,
		// so a tap can arrive before an ad is ready.
		if (mRewardedAd != null) {
			Activity activityContext = MainActivity.this;
			mRewardedAd.show(activityContext, rewardItem -> {
				// Handle the reward.
				Log.d(TAG, "The user earned the reward.");

				// The reward handler persists the unlock at once and rebuilds the row, so the full
				// list appears and the unlock tile goes away.
				unlockPremium = 1;
				objGlobal.writeToFile(concateConfig());
				resetPreviewLayout();

				Toast.makeText(activityContext, getString(R.string.text_rewarded), Toast.LENGTH_SHORT).show();

			});
			// A rewarded ad shows only once, so the next tap needs a new one.
			mRewardedAd = null;
			RewardedAd.load(this, this.getString(R.string.strRewardedAd),
					new AdRequest.Builder().build(), rewardedAdLoadCallback);
		} else {
			Toast.makeText(this, this.getString(R.string.text_retry_rewarded), Toast.LENGTH_SHORT).show();
			Log.d(TAG, "The rewarded ad wasn't ready yet.");
		}
	}

	/**
	 * Once an interstitial is shown, the field is cleared and a new load starts, so a later set
	 * can show another ad. A failed load leaves it null with no retry here.
	 */
	private void loadInterstitialAd() {
		AdRequest adRequest = new AdRequest.Builder().build();
		InterstitialAd.load(this, this.getString(R.string.strInterstitialAd), adRequest,
				new InterstitialAdLoadCallback() {
					@Override
					public void onAdLoaded(InterstitialAd interstitialAd) {
						mInterstitialAd = interstitialAd;
						mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
							@Override
							public void onAdFailedToShowFullScreenContent(AdError adError) {
							}

							@Override
							public void onAdShowedFullScreenContent() {
								mInterstitialAd = null;
								loadInterstitialAd();
							}

							@Override
							public void onAdDismissedFullScreenContent() {}
						});
					}

					@Override
					public void onAdFailedToLoad(LoadAdError loadAdError) {
						mInterstitialAd = null;
					}
				});
	}
}
