/*
 * Encodes text to URL-safe Base64 and decodes it back, returning null for null or empty input in
 * both directions. Without NO_WRAP or NO_PADDING, output keeps '=' padding and line breaks.
 */
package com.dorvolio.utils.security;

import android.text.TextUtils;
import android.util.Base64;

public class EncryptByBase64 implements Encrypt {

    @Override
    public String encrypt(String plaintext) {
        if (TextUtils.isEmpty(plaintext)) {
            return null;
        }
        return Base64.encodeToString(plaintext.getBytes(), Base64.URL_SAFE);
    }

    @Override
    public String decrypt(String encryptstr) {
        if (TextUtils.isEmpty(encryptstr)) {
            return null;
        }
        // Decoded bytes and input bytes both use the platform default charset, matching encrypt.
        return new String(Base64.decode(encryptstr.getBytes(), Base64.URL_SAFE));
    }

}
