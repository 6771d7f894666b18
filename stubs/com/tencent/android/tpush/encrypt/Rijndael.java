/*
 * Stand-in for the push SDK's field encryption between its parts (the in-app feedback that its
 * receiver reads): AES of the UTF-8 text under the stand-in's own key, as Base64 text.
 */
package com.tencent.android.tpush.encrypt;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class Rijndael {
    private static final byte[] KEY = "stand-in-key-16b".getBytes(StandardCharsets.UTF_8);

    private Rijndael() {
    }

    /** The encrypted text, or "" when there is nothing to encrypt or encryption fails. */
    public static String encrypt(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        try {
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /** The text that encrypt gave this from, or "" when there is none. */
    public static String decrypt(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"));
        return cipher;
    }
}
