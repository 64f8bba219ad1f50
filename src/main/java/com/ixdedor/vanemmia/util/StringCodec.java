package com.ixdedor.vanemmia.util;

import android.util.Base64;

/**
 * Base64 of UTF-8 text, as the server protocol carries it. UrlSafeBase64 swaps in the URL-safe
 * characters.
 */
public class StringCodec {

    public String encode(String value) throws Exception {
        return Base64.encodeToString(value.getBytes("UTF-8"), Base64.NO_WRAP);
    }

    public String decode(String value) throws Exception {
        return new String(Base64.decode(value, Base64.DEFAULT), "UTF-8");
    }
}
