package com.elrovel.www.cf.help;

import java.security.MessageDigest;

/**
 * MD5 for request signing (Asycn). The digest is taken over the UTF-8 bytes and written as
 * lowercase hex, 32 characters.
 */
public class MD5 {
    public static String getMD5Str(String str) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Setting bit 8 and dropping the first digit keeps a leading zero: 0x0a gives
                // "10a", then "0a".
                sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
            }
            return sb.toString();
        } catch (Exception e) {
            // MD5 and UTF-8 exist on every platform, so this is not expected.
            throw new RuntimeException(e);
        }
    }
}
