// Plain stand-in for an obfuscated analytics helper: it only logs, through AnalyticsHelper.
package com.a.a;

import android.app.Activity;

import com.analytics.tracking.AnalyticsHelper;

public class c {

    /**
     * The activity was created.
     */
    public static void a(Activity activity) {
        AnalyticsHelper.onCreate(activity);
    }

    /**
     * The activity finished its creation.
     */
    public static void b(Activity activity) {
        AnalyticsHelper.onPostCreate(activity);
    }

    /**
     * The activity was destroyed.
     */
    public static void c(Activity activity) {
        AnalyticsHelper.onDestroy(activity);
    }
}
