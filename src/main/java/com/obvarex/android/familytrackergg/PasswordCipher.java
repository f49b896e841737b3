package com.obvarex.android.familytrackergg;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the "<:>"-joined fields of a request. AES/ECB/PKCS5Padding with the first 16 bytes of
 * the SHA-256 of the key; the result is URL-safe Base64 without padding, so it can be appended to
 * a URL as it is.
 */
public class PasswordCipher {

    public static String encrypt(String key, String text) throws Exception {
        // Cutting the SHA-256 digest to 16 bytes gives an AES-128 key from a key string of any
        // length.
        byte[] keyBytes = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8")), 16);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
        byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));
        // A 20-byte text pads to 32 bytes and encodes to 43 characters; an empty text still gives
        // one block of 22.
        return Base64.getUrlEncoder().withoutPadding().encodeToString(encrypted);
    }
}
