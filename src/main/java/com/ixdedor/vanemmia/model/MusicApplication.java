/*
 * Application subclass that fills the static AppConfig values when the process starts, before any
 * activity reads them. It also enables MultiDex.
 */
package com.ixdedor.vanemmia.model;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.lagufullalbumoffline.sholawatnissasabyan.R;
import com.ixdedor.vanemmia.UI.MyApplication;
import com.ixdedor.vanemmia.config.AppConfig;
import com.ixdedor.vanemmia.util.Crypto;

import java.util.HashMap;

public class MusicApplication extends MyApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        // Each value is decoded from a string resource with Crypto.decode. ServiceFactory copies
        // AppConfig.baseUrl when that class is first used, so this assignment has to happen first.
        AppConfig.baseUrl = Crypto.decode(Crypto.encodedBaseUrl(this));
        AppConfig.key1 = Crypto.decode(getString(R.string.key_1).getBytes());
        AppConfig.keyKey = Crypto.decode(getString(R.string.key_key).getBytes());
        AppConfig.keyPath = Crypto.decode(getString(R.string.key_path).getBytes());
        AppConfig.keyS = Crypto.decode(getString(R.string.key_s).getBytes());
        AppConfig.keyD = Crypto.decode(getString(R.string.key_d).getBytes());
        AppConfig.keyT = Crypto.decode(getString(R.string.key_t).getBytes());
        AppConfig.keyT2 = Crypto.decode(getString(R.string.key_t2).getBytes());
        AppConfig.keyView = Crypto.decode(getString(R.string.key_view).getBytes());
        // Other settings
        AppConfig.headers = new HashMap<>();
        // The shared header map carries the same fixed browser-style User-Agent that
        // RemoteServices.getData declares.
        AppConfig.headers.put("User-Agent", "Mozilla/5.0 (Windows NT 6.1; rv:14.0) Gecko/20100101 Firefox/14.0.1");
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install belongs in attachBaseContext so that secondary dex files are available
        // before onCreate or any other class needs them.
        MultiDex.install(base);
    }
}
