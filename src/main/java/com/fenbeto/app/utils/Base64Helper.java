package com.fenbeto.app.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * The Base64Helper class facilitates the conversion of UTF-8 Strings to Base64 encoded String and vice versa
 */
public class Base64Helper {

    /**
     * Encodes the input String to Base64
     *
     * @param string String to be encoded
     * @return A Base64 encoded String
     */
    public static String encodeString(String string) {
        // A null input throws inside getBytes and is caught below, so this method never returns
        // null.
        try {
            byte[] data = string.getBytes("UTF-8");
            // NO_WRAP keeps the result on one line with no trailing newline.
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // On any failure the result is the encoding of zero bytes, not null and not an
            // exception.
            return Base64.encodeToString(new byte[0], Base64.NO_WRAP);
        } catch (Throwable e) {
            return Base64.encodeToString(new byte[0], Base64.NO_WRAP);
        }
    }

    /**
     * Decodes a Base64 encoded String
     *
     * @param base64string String encoded to be decoded
     * @return The decoded Base64 String
     */
    public static String decodeString(String base64string) {
        // DEFAULT also accepts line-wrapped input. Decoding is outside the try, so malformed
        // Base64 throws to the caller.
        byte[] data = Base64.decode(base64string, Base64.DEFAULT);
        try {
            return new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        } catch (Throwable e) {
            return "";
        }
    }
}
