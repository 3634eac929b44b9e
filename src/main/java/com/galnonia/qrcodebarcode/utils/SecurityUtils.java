/*
 * Encrypts strings with AES for storage or transfer as text. encrypt turns plaintext into Base64
 * ciphertext and decrypt reverses it, and both derive the same 16-byte key from the passed key
 * string, so a value round-trips only when both sides use the same key text.
 */
package com.galnonia.qrcodebarcode.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SecurityUtils {

    /**
     * The private constructor keeps this a holder of static methods only.
     */
    private SecurityUtils(){

    }

    public static String encrypt(String key, String data) throws Exception {
        byte[] rawKey = key.getBytes("UTF-8");
        byte[] keyBytes = new byte[16];
        // The key is fitted to 16 bytes for AES-128. A 3-byte key "abc" fills the first 3 bytes
        // and leaves the rest zero, and bytes past the 16th are dropped.
        System.arraycopy(rawKey, 0, keyBytes, 0, Math.min(rawKey.length, keyBytes.length));
        SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(data.getBytes());
        encrypted = Base64.encode(encrypted, Base64.DEFAULT);
        return new String(encrypted);
    }

    public static String decrypt(String key, String data) throws Exception {
        byte[] rawKey = key.getBytes("UTF-8");
        byte[] keyBytes = new byte[16];
        System.arraycopy(rawKey, 0, keyBytes, 0, Math.min(rawKey.length, keyBytes.length));
        SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] decrypted = cipher.doFinal(Base64.decode(data.getBytes(), Base64.DEFAULT));
        return new String(decrypted);
    }

    private String decodeBase64(String coded){
        byte[] valueDecoded= new byte[0];
        try {
            valueDecoded = Base64.decode(coded.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            // Falls back to an empty result.
        }
        return new String(valueDecoded);
    }

}
