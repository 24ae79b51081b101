/*
 * Hashes strings or byte arrays with MD5 and writes the 16-byte digest as hex digits. getStrMD5
 * encodes the text as UTF-8 and hands it to getFileMD5. Null input, or a runtime without MD5,
 * gives null.
 */
package com.raldenor.txsdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 as 32 lowercase hex digits, the form version.vs stores.
 */
public class MyMD5Util {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String getStrMD5(String str) {
        if (str == null) {
            return null;
        }
        return getFileMD5(str.getBytes(StandardCharsets.UTF_8));
    }

    public static String getFileMD5(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // Each byte gives two digits, high nibble first, and the mask undoes sign
                // extension. Byte 0xA3 is -93, -93 >> 4 is -6, and -6 & 0x0f is 10, which gives
                // 'a'. Then 0xA3 & 0x0f gives '3'.
                out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
                out[i * 2 + 1] = HEX[digest[i] & 0x0f];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
