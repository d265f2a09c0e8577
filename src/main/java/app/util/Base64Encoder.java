package app.util;

import android.util.Base64;

/**
 * Base64 for data URIs: one line, no line breaks.
 */
public class Base64Encoder {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
