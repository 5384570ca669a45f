/*
 * Contract for a reversible string transform: encrypt produces a string, and decrypt maps it back.
 */
package com.dorvolio.utils.security;

public interface Encrypt {
    public String encrypt(String plaintext);
    public String decrypt(String encryptstr);
}
