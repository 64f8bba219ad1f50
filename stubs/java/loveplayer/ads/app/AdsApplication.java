// Plain stand-in for the ads SDK's application class: no ads are loaded or shown.
package loveplayer.ads.app;

import android.app.Application;

import loveplayer.ads.manager.AdLoader;

public class AdsApplication extends Application {

    private AdLoader.AdListener adListener;

    /**
     * Keeps the listener that hears how a showAd call ended.
     */
    public void setAdListener(AdLoader.AdListener listener) {
        adListener = listener;
    }

    /**
     * There is no ad to show, so the listener is told the ad failed.
     */
    public void showAd(int type) {
        if (adListener != null) {
            adListener.onAdFailed();
        }
    }

    /**
     * Nothing to load.
     */
    public void reloadAd() {
    }
}
