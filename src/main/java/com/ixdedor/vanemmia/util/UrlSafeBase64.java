/*
 * Swaps + and / in StringCodec's encoded output for - and _, and swaps them back before
 * StringCodec decodes.
 */
package com.ixdedor.vanemmia.util;

import java.io.UnsupportedEncodingException;

public class UrlSafeBase64 {

    public static String encodeUrlSafe(String val) throws UnsupportedEncodingException, Exception {

        return new StringCodec().encode(val).replace('+', '-').replace('/', '_');

    }
    public static String decodeUrlSafe(String val) throws Exception {

        return new StringCodec().decode(val.replace('-','+').replace('_', '/'));
    }
}
