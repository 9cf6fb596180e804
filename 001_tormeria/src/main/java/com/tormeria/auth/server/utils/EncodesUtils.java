/*
 * Thin static wrappers over Commons Codec Base64 that encode bytes to a string and decode a string
 * back to bytes.
 */
package com.tormeria.auth.server.utils;

import org.apache.commons.codec.binary.Base64;

/**
 * Base64编解码工具类
 */
public class EncodesUtils {

    public static String encodeBase64(byte[] input) {
        return Base64.encodeBase64String(input);
    }

    public static byte[] decodeBase64(String input) {
        return Base64.decodeBase64(input);
    }
}
