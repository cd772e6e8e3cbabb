/*
 * Encrypts and decrypts strings either with CipherUtils, using a key from native code, or with
 * native encode and decode routines. All of these come from the native library loaded when the
 * class initializes.
 */
package com.dorvolor.api;

import app.crypto.CipherUtils;

public final class AppConfig {
    // When set, decrypt() uses the key-based cipher instead of the native decoder.
    public static boolean useKeyCipher = false;

    static {
        // Runs once when the class initializes, so every native method below is bound before any
        // of them can be called.
        System.loadLibrary("libtmm");
    }

    public static String decrypt(String message) {
        return decryptWithMode(message, useKeyCipher);
    }

    public static String decryptWithMode(String message, boolean useKeyCipher) {
        // Both branches pass id 1 to the native side, whether to fetch the key or to decode.
        return useKeyCipher
                ? CipherUtils.decrypt(message, getKey2(1))
                : decode(message, 1);
    }

    public static String encrypt(String message) {
        return encryptWithMode(message, true);
    }

    public static String encryptWithMode(String message, boolean useKeyCipher) {
        return useKeyCipher
                ? CipherUtils.encrypt(message, getKey2(1))
                : encode(message, 1);
    }

    public static native String decode(String message, int id);

    public static native String encode(String message, int id);

    public static native String getKey();

    public static native String getKey2(int id);
}
