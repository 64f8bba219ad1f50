// Plain stand-in for the ads SDK's launcher: there is no launch ad, and nothing is shown.
package loveplayer.ads.util;

import android.content.Context;

import loveplayer.ads.listener.LaunchListener;

public class AdLauncher {

    /**
     * No launch ad exists, so the listener is told it failed.
     */
    public static void init(Context context, LaunchListener listener) {
        listener.onAdFailed();
    }

    /**
     * Nothing to close.
     */
    public static void close(Context context) {
    }

    /**
     * Shows nothing.
     */
    public static void showStore(Context context) {
    }

    /**
     * Shows nothing.
     */
    public static void showPopup(Context context) {
    }

    /**
     * Shows nothing.
     */
    public static void showAd(Context context, int type) {
    }
}
