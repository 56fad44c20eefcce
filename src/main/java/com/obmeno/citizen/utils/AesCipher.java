/*
 * Both directions build a fresh Cipher through cipher(), so text encrypted here decrypts only with
 * the same key, IV and keySize. A built-in static key is handed out by getKey. setKeySize changes
 * the key length for every later call in the process.
 */
package com.obmeno.citizen.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding over the UTF-8 bytes of the key (cut or zero-padded to the key size) and of
 * the IV. Cipher text travels as Base64.
 */
public class AesCipher {

    private static final String KEY = "0bm3n0C1t1z3nK3y";
    /**
     * Shared by all instances; 16, 24 or 32 select AES-128, -192 or -256, and any other size makes
     * cipher.init throw.
     */
    private static int keySize = 16;

    public static String getKey() {
        return KEY;
    }

    public static void setKeySize(int size) {
        keySize = size;
    }

    public String encrypt(String text, String key, String iv) throws GeneralSecurityException, UnsupportedEncodingException {
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes("UTF-8"));
        return Base64.encodeToString(encrypted, Base64.DEFAULT);
    }

    public String decrypt(String text, String key, String iv) throws GeneralSecurityException, UnsupportedEncodingException {
        byte[] decrypted = cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.decode(text, Base64.DEFAULT));
        return new String(decrypted, "UTF-8");
    }

    private static Cipher cipher(int mode, String key, String iv) throws GeneralSecurityException, UnsupportedEncodingException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(key.getBytes("UTF-8"), keySize), "AES");
        // The IV must be exactly 16 UTF-8 bytes, the AES block size, or init throws
        // InvalidAlgorithmParameterException.
        cipher.init(mode, keySpec, new IvParameterSpec(iv.getBytes("UTF-8")));
        return cipher;
    }
}
