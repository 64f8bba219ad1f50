package com.ixdedor.vanemmia.util;

import android.content.Context;

import java.nio.charset.Charset;

/**
 * Plain stand-in for the app's string-hiding helper: it decodes nothing. decode hands the bytes
 * back as text, and the base URL is the setting app.baseUrl (a system property), which points at
 * the stub server on this machine.
 */
public class Crypto {

    public static void init(Context context) {
    }

    public static String decode(byte[] data) {
        return new String(data, Charset.forName("UTF-8"));
    }

    public static byte[] encodedBaseUrl(Context context) {
        return System.getProperty("app.baseUrl", "http://localhost:18765").getBytes(Charset.forName("UTF-8"));
    }
}
