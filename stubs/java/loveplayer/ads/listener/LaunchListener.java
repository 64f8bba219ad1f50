// Plain stand-in for the ads SDK's launch listener.
package loveplayer.ads.listener;

/**
 * Hears how the launch ad ended.
 */
public interface LaunchListener {
    void onAdClosed();

    void onAdFailed();
}
