/*
 * Robolectric tests drive MainActivity through its views, dialogs and options menu, then check the
 * outcome through the shared GlobalClass, the shadowed WallpaperManager, toasts and the log.
 * Because setUp runs AsyncTask work inline, a press followed by idle() finishes the wallpaper work
 * and shows its dialog before any assertion. Within a test the config file outlives each launch,
 * so a test writes it before launch() when it needs a given state. Ad loads succeed only after a
 * fillNextLoad() call and answer "no fill" otherwise.
 */
package org.jm.genshinimpactwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private GlobalClass global;

	@Before
	public void setUp() {
		// Background work runs on the calling thread, so its result is posted to the main looper
		// and the next idle() delivers it.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		global = (GlobalClass) RuntimeEnvironment.getApplication();
	}

	private MainActivity launch() {
		// Each call builds and resumes a new activity, so the config and qualifiers are read
		// afresh at every launch.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static LinearLayout strip(MainActivity activity) {
		return activity.findViewById(R.id.imagePicker);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads the message view of the latest dialog, so a dialog must have been shown first.
	 */
	private static String latestDialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
	}

	/**
	 * button is one of AlertDialog's BUTTON_ constants; idling after the click runs whatever the
	 * handler posted.
	 */
	private static void click(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		idle();
	}

	private static void closeLatestDialog() {
		ShadowDialog.getLatestDialog().dismiss();
		idle();
	}

	/**
	 * A prefix match, since the analytics log writes the event name followed by its parameter
	 * bundle.
	 */
	private static boolean logged(String tag, String start) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.startsWith(start));
	}

	private android.graphics.Bitmap wallpaper(int which) {
		// Null for a flag that was never set, which the pre-Nougat test relies on.
		return shadowOf(WallpaperManager.getInstance(global)).getBitmap(which);
	}

	private static void press(MainActivity activity, int button) {
		activity.findViewById(button).performClick();
		idle();
	}

	private static void setHomeWallpaper(MainActivity activity) {
		press(activity, R.id.BsetWallpaper);
	}

	@Test
	public void startShowsPageOneLockedWithItsFirstWallpaperPreviewed() {
		MainActivity activity = launch();

		assertEquals(2, ((Spinner) activity.findViewById(R.id.page_spinner)).getCount());
		assertEquals(3, strip(activity).getChildCount());
		assertEquals("wallpaper1_1", global.getWallpaperName(0));
		assertEquals("Set wallpaper", ((Button) activity.findViewById(R.id.BsetWallpaper)).getText().toString());
		assertNotNull(activity.findViewById(R.id.BsetLockscreen));
		assertNotNull(activity.findViewById(R.id.adView));
		assertTrue(logged("FirebaseAnalytics", "app_open"));
	}

	@Test
	public void configIsReadAtStart() {
		// A config holding only its first field still gives the locked, English start.
		global.writeToFile("3");
		MainActivity shortConfig = launch();
		assertEquals(3, strip(shortConfig).getChildCount());
		assertEquals("Set wallpaper", ((Button) shortConfig.findViewById(R.id.BsetWallpaper)).getText().toString());

		// The second and third fields unlock premium and choose zh; the button text proves the
		// locale was applied.
		global.writeToFile("2,1,zh");
		MainActivity unlocked = launch();
		assertEquals(3, strip(unlocked).getChildCount());
		assertEquals("设置壁纸", ((Button) unlocked.findViewById(R.id.BsetWallpaper)).getText().toString());
	}

	@Test
	public void choosingAPageRebuildsTheStripForIt() {
		MainActivity locked = launch();
		((Spinner) locked.findViewById(R.id.page_spinner)).setSelection(1);
		idle();
		assertEquals(3, strip(locked).getChildCount());
		assertEquals("wallpaper2_1", global.getWallpaperName(0));

		global.writeToFile("0,1,en");
		MainActivity unlocked = launch();
		assertEquals(3, strip(unlocked).getChildCount());
		((Spinner) unlocked.findViewById(R.id.page_spinner)).setSelection(1);
		idle();
		// Unlocked, page two holds four thumbnails, one more than the locked strip shows.
		assertEquals(4, strip(unlocked).getChildCount());
	}

	@Test
	public void tappingAThumbnailSelectsIt() {
		MainActivity activity = launch();
		// Child 1 is the second thumbnail, so the chosen index becomes 2 and the name
		// wallpaper1_2.
		strip(activity).getChildAt(1).performClick();
		assertEquals("wallpaper1_2", global.getWallpaperName(0));
	}

	@Test
	public void setWallpaperAppliesTheSelectedOne() {
		MainActivity activity = launch();
		strip(activity).getChildAt(1).performClick();
		setHomeWallpaper(activity);

		assertNotNull(wallpaper(WallpaperManager.FLAG_SYSTEM));
		assertEquals("The wallpaper has been changed.", latestDialogText());
		// The event name is "SET_" followed by the drawable name.
		assertTrue(logged("FirebaseAnalytics", "SET_wallpaper1_2"));
	}

	@Test
	public void setLockScreenAppliesItToTheLockScreen() {
		MainActivity activity = launch();
		press(activity, R.id.BsetLockscreen);

		assertNotNull(wallpaper(WallpaperManager.FLAG_LOCK));
		assertEquals("The lock screen has been changed.", latestDialogText());
	}

	@Test
	public void belowNougatTheLockButtonOnlyExplains() {
		MainActivity activity = launch();
		// SDK_INT is lowered after launch, so only the press runs as API 23.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
		press(activity, R.id.BsetLockscreen);

		assertNull(wallpaper(WallpaperManager.FLAG_LOCK));
		assertEquals("Setting the lock screen needs Android 7.0 or later.", latestDialogText());
	}

	@Test
	public void theWallpaperIsFittedByTheScreenRatio() {
		// the default screen, 320x470: a ratio of 2.0 or less crops the top of the bitmap's surplus
		setHomeWallpaper(launch());
		// Worked numbers: 470/320*1080 is 1586.25, truncated to 1586; the surplus 2400-1586 is
		// 814, half is 407, so the expected height is 2400-407 = 1993.
		assertSize(1080, 2400 - (2400 - (int) (470f / 320 * 1080)) / 2, wallpaper(WallpaperManager.FLAG_SYSTEM));

		// A ratio of 880/400 = 2.2 expects the bitmap untouched at 1080x2400.
		RuntimeEnvironment.setQualifiers("w400dp-h880dp");
		setHomeWallpaper(launch());
		assertSize(1080, 2400, wallpaper(WallpaperManager.FLAG_SYSTEM));

		// A ratio of 840/400 = 2.1 expects a bitmap of the screen's own size, 400x840.
		RuntimeEnvironment.setQualifiers("w400dp-h840dp");
		setHomeWallpaper(launch());
		assertSize(400, 840, wallpaper(WallpaperManager.FLAG_SYSTEM));
	}

	private static void assertSize(int width, int height, android.graphics.Bitmap bitmap) {
		assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
	}

	@Test
	public void aLoadedInterstitialShowsOnEveryFourthCountAfterTheDialogCloses() {
		// This fill serves the load made at launch.
		InterstitialAd.fillNextLoad();
		MainActivity activity = launch();
		for (int count = 0; count <= 4; count++) {
			InterstitialAd loaded = activity.mInterstitialAd;
			// A second fill, so the reload after the first show succeeds.
			if (count == 0) InterstitialAd.fillNextLoad();
			setHomeWallpaper(activity);
			// While the dialog is open the ad is neither shown nor replaced.
			assertTrue(loaded == activity.mInterstitialAd);
			closeLatestDialog();
			// Counts 0 and 4 show the ad and start a reload; at 4 the reload meets no fill, so the
			// field changes either way.
			assertEquals("count " + count, count % 4 == 0, loaded != activity.mInterstitialAd);
		}
		// none is loaded now: the count stays at 5
		setHomeWallpaper(activity);
		// Switching language rewrites the config, which exposes the saved count.
		shadowOf(activity).clickMenuItem(R.id.action_switch_english);
		assertEquals("5,0,en", global.readFromFile(global));
	}

	@Test
	public void theRewardUnlocksEveryWallpaperForGood() {
		// Fills the rewarded load made at launch.
		RewardedAd.fillNextLoad();
		MainActivity activity = launch();
		// an ad closed before its reward gives way to a new one
		RewardedAd.closeNextShowEarly();
		RewardedAd.fillNextLoad();
		// The third thumbnail is locked; tapping it asks in a dialog before showing the ad.
		strip(activity).getChildAt(2).performClick();
		click(AlertDialog.BUTTON_POSITIVE);
		// The early close earned nothing, so no config was written.
		assertEquals("", global.readFromFile(global));
		strip(activity).getChildAt(2).performClick();
		// The second tap shows the freshly loaded ad, and this one pays its reward.
		click(AlertDialog.BUTTON_POSITIVE);

		// The reward saves count 0 with premium on and English.
		assertEquals("0,1,en", global.readFromFile(global));
		assertEquals(3, strip(activity).getChildCount());
		assertEquals("All wallpapers are unlocked.", ShadowToast.getTextOfLatestToast());

		// Clearing the log first keeps messages from earlier launches out of the check.
		ShadowLog.clear();
		MainActivity restarted = launch();
		assertEquals(3, strip(restarted).getChildCount());
		assertFalse(logged("MainActivity", "No fill"));
	}

	@Test
	public void withoutARewardTheAppStaysLocked() {
		MainActivity activity = launch();
		strip(activity).getChildAt(2).performClick();
		// Nothing was filled at launch, so the positive button only shows a toast.
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals("No ad is ready yet, please retry later.", ShadowToast.getTextOfLatestToast());

		RewardedAd.fillNextLoad();
		activity = launch();
		strip(activity).getChildAt(2).performClick();
		// The negative button closes the dialog without showing the loaded ad, leaving the config
		// unwritten.
		click(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("", global.readFromFile(global));
		assertEquals(3, strip(activity).getChildCount());
	}

	@Test
	public void switchingToMandarinOpensTheScreenInMandarin() {
		MainActivity activity = launch();
		shadowOf(activity).clickMenuItem(R.id.action_switch_mandarin);
		// The menu saves zh before restarting, with the count and premium fields at 0.
		assertEquals("0,0,zh", global.readFromFile(global));

		Intent next = shadowOf(activity).getNextStartedActivity();
		// The activity is rebuilt from the intent the menu started, reading the config just
		// written.
		MainActivity reopened = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertEquals("设置壁纸", ((Button) reopened.findViewById(R.id.BsetWallpaper)).getText().toString());
	}

	@Test
	public void moreAppsOpensTheStoreSearch() {
		MainActivity activity = launch();
		shadowOf(activity).clickMenuItem(R.id.action_more_app);
		assertEquals("market://search?q=pub:Example Apps", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void withoutAStoreAppMoreAppsOpensTheWebPage() {
		// With activity checks on, an intent is resolved only by registered activities; here only
		// an https viewer exists, so the market intent has no handler and the web page is opened
		// instead.
		shadowOf(global).checkActivities(true);
		ComponentName browser = new ComponentName("browser", "browser.Main");
		shadowOf(global.getPackageManager()).addActivityIfNotPresent(browser);
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("https");
		shadowOf(global.getPackageManager()).addIntentFilterForActivity(browser, web);

		MainActivity activity = launch();
		shadowOf(activity).clickMenuItem(R.id.action_more_app_2);
		assertEquals("https://play.google.com/store/apps/developer?id=Sample%20Studio&hl=en",
				shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
