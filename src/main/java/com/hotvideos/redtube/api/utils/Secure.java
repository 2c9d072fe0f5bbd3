/*
 * Turns a string into AES ciphertext under one fixed key, and writes bytes out as lowercase hex so
 * the result can be sent as text.
 */
package com.hotvideos.redtube.api.utils;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the pieces of the token that the app sends to its backend.
 */
public class Secure {
    /**
     * The 16 characters give 16 UTF-8 bytes, so the cipher runs as AES-128.
     */
    private final SecretKeySpec key = new SecretKeySpec("t4ua8r8cA1uU1e33".getBytes(Charset.forName("UTF-8")), "AES");

    public byte[] encrypt(String text) throws Exception {
        // ECB with PKCS5 padding needs no IV, so the same text always gives the same bytes. The
        // output is the UTF-8 length rounded up to the next multiple of 16: 5 bytes give 16, and
        // 16 bytes give 32.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // A null text throws NullPointerException from getBytes, and the throws clause passes it
        // on.
        return cipher.doFinal(text.getBytes(Charset.forName("UTF-8")));
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff turns a negative byte into its unsigned value, so each byte gives
            // exactly two digits: -1 becomes ff and 10 becomes 0a.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
