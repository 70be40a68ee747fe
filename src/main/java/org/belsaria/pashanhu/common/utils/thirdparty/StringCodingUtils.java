/*
 * Encodes a string into bytes with the given charset. Below API 9 it passes the charset's name to
 * String.getBytes, and an unsupported name there prints a stack trace and returns null. Newer
 * devices pass the Charset itself.
 */
package org.belsaria.pashanhu.common.utils.thirdparty;

import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class StringCodingUtils {

    public static byte[] getBytes(String src, Charset charSet) {
        byte[] bytes = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            try {
                bytes = src.getBytes(charSet.name());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            bytes = src.getBytes(charSet);
        }
        return bytes;
    }

}
