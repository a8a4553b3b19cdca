/*
 * Encodes and decodes with Android's Base64, passing null through as null.
 */
package com.ly.scan.virtuoso.util;

import android.util.Base64;

/**
 * Base64 without line breaks, as the image services take and give it.
 */
public class Base64Util {

    public static String encode(byte[] bytes) {
        return bytes == null ? null : Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        // DEFAULT decoding also accepts text with line breaks, and invalid Base64 throws
        // IllegalArgumentException.
        return text == null ? null : Base64.decode(text, Base64.DEFAULT);
    }
}
