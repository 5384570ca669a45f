/*
 * Hashes text with SHA-256 and returns the 32-byte digest as URL-safe Base64. The hash is one-way,
 * so decrypt always returns null.
 */
package com.dorvolio.utils.security;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptBySha implements Encrypt {
    @Override
    public String encrypt(String plaintext) {
        // Stays null when the input is null or SHA-256 is unavailable. Unlike the Base64 variant,
        // an empty string is still hashed.
        String encryptstr = null;
        if (plaintext != null) {
            try {
                MessageDigest sha = MessageDigest.getInstance("SHA-256");
                sha.update(plaintext.getBytes());
                encryptstr = Base64.encodeToString(sha.digest(), Base64.URL_SAFE);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return encryptstr;
    }

    @Override
    public String decrypt(String encryptstr) {
        return null;
    }
}
