/*
 * Computes the lowercase hexadecimal MD5 digest of a string and returns it as 32 characters, or an
 * empty string for null or empty input.
 */
package com.quatetia.sdk.util;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptUtil {

    public static String md5(String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }

        StringBuffer sb = new StringBuffer();

        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");

            // getBytes() with no argument encodes with the platform default charset, so non-ASCII
            // text hashes differently if that charset differs.
            md5.update(string.getBytes());

            byte[] m = md5.digest();

            for (int i = 0; i < m.length; i++) {
                // Pads bytes below 0x10 to two digits, e.g. 0x0A becomes "0a" rather than "a".
                if ((m[i] & 0xff) < 0x10) {
                    sb.append("0" + Integer.toHexString((0x000000FF & m[i])));
                }else {
                    sb.append(Integer.toHexString((0x000000FF & m[i])));
                }
            }
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, the buffer stays empty and an empty string is returned.
            e.printStackTrace();
        }

        return sb.toString();
    }
}
