package com.elrovel.www.cf.help;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Encrypts the password JSON for "user.add" and "user.reset".
 */
public class Des {
    // Scheme: DES/CBC/PKCS5Padding, key = UTF-8 bytes of key (first 8), IV = first 8 UTF-8 bytes of token, text as UTF-8, result Base64 without line breaks (standard alphabet).
    public static String encryptDES(String text, String key, String token) throws Exception {
        // key and token must each give at least 8 UTF-8 bytes, or this throws before encrypting.
        // Only the first 8 key bytes count.
        IvParameterSpec iv = new IvParameterSpec(token.getBytes("UTF-8"), 0, 8);
        DESKeySpec keySpec = new DESKeySpec(key.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(keySpec), iv);
        return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
