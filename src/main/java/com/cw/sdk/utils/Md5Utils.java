/*
 * Hashes a string's UTF-8 bytes with MessageDigest and returns the digest as lowercase hex. md5
 * and sha choose the algorithm name, and a null or blank input, or a failed lookup, yields null.
 */
package com.cw.sdk.utils;

import java.security.MessageDigest;

public class Md5Utils {
    public static String md5(String str) {
        return digest(str, "md5");
    }

    public static String sha(String str) {
        return digest(str, "sha");
    }

    private static String digest(String str, String type) {
        if (str == null || str.trim().length() == 0) {
            return null;
        }

        if (type == null || type.trim().length() == 0) {
            type = "MD5";
        }
        String result = null;
        try {
            MessageDigest md = MessageDigest.getInstance(type);
            md.reset();
            md.update(str.getBytes("UTF-8"));
            result = hex(md.digest());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static String hex(byte[] in) {
        StringBuilder s = new StringBuilder();

        for (int i = 0; i < in.length; i++) {
            // OR-ing with 0x0100 forces three hex digits, so dropping the first leaves two: byte
            // 0x0A gives 0x10A, then "10a", then "0a".
            s.append(Integer.toHexString(((0x00FF & in[i]) | 0x0100)).substring(1, 3));
        }
        return s.toString();
    }
}
