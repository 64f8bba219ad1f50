// Plain stand-in for the ads SDK's loader: only its listener type is used.
package loveplayer.ads.manager;

public class AdLoader {

    /**
     * Hears how an ad call ended.
     */
    public interface AdListener {
        void onAdClosed();

        void onAdFailed();
    }
}
