// Plain stand-in for the analytics helper: it only logs the activity events, nothing is sent.
package com.analytics.tracking;

import android.app.Activity;
import android.util.Log;

public class AnalyticsHelper {

    private static final String TAG = "AnalyticsHelper";

    /**
     * Logs that the activity was created.
     */
    public static void onCreate(Activity activity) {
        Log.d(TAG, "created " + activity.getClass().getSimpleName());
    }

    /**
     * Logs that the activity finished its creation.
     */
    public static void onPostCreate(Activity activity) {
        Log.d(TAG, "post-created " + activity.getClass().getSimpleName());
    }

    /**
     * Logs that the activity was destroyed.
     */
    public static void onDestroy(Activity activity) {
        Log.d(TAG, "destroyed " + activity.getClass().getSimpleName());
    }
}
