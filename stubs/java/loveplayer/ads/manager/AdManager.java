// Plain stand-in for the ads SDK's manager: it shows nothing.
package loveplayer.ads.manager;

import android.content.Context;

public class AdManager {

    private static AdManager instance;

    /**
     * Returns the one shared manager.
     */
    public static AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * Shows nothing.
     */
    public void refresh() {
    }

    /**
     * Shows nothing.
     */
    public void show() {
    }
}
