// Stand-in for Firebase Analytics: no analytics service is reached; each event is written to the log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
	public static class Event {
		public static final String APP_OPEN = "app_open";
	}

	public static class Param {
		public static final String ITEM_ID = "item_id";
		public static final String ITEM_NAME = "item_name";
	}

	/**
	 * A new object each call; Firebase returns one instance.
	 */
	public static FirebaseAnalytics getInstance(Context context) {
		return new FirebaseAnalytics();
	}

	public void logEvent(String name, Bundle params) {
		Log.i("FirebaseAnalytics", name + " " + params);
	}
}
