/*
 * Application subclass whose onCreate runs a setup call, then the superclass setup, then
 * Crypto.init with itself, and finally stores itself so getInstance returns it; getInstance gives
 * null until onCreate has run.
 */
package com.ixdedor.vanemmia.UI;

import com.ixdedor.vanemmia.util.Crypto;

import loveplayer.ads.app.AdsApplication;

public class MyApplication extends AdsApplication {

    private static MyApplication instance;

    @Override
    public void onCreate() {
        android.support.e.a_2.a(getApplicationContext());
        super.onCreate();
        Crypto.init(this);
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }
}
