/*
 * Encrypts strings to Base64 and decrypts them back with one fixed key and IV that the constructor
 * wraps into reusable spec objects. Each method builds its own Cipher, so calls on one instance do
 * not share cipher state.
 */
package com.brabenex.jfcc.security;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// AES (CBC, PKCS5) with the app's own key; the cipher text travels as Base64
public class AESCryptor {
    /**
     * Both strings are 16 bytes in UTF-8, giving a 128-bit AES key and an IV of the required block
     * size.
     */
    private static final byte[] KEY = "brabenexjfcc2017".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "catsgo-pref-iv01".getBytes(StandardCharsets.UTF_8);

    private final SecretKeySpec keySpec;
    private final IvParameterSpec ivSpec;

    public AESCryptor() {
        keySpec = new SecretKeySpec(KEY, "AES");
        ivSpec = new IvParameterSpec(IV);
    }

    public String encryptEncodeBase64(String value) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        return Base64.encodeToString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public String decryptDecodeBase64(String value) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        // Input that is not valid Base64, or cipher text with wrong padding, fails here and
        // reaches the caller as an exception.
        return new String(cipher.doFinal(Base64.decode(value, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }
}
