package com.tormeria.framework.utils;

import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.binary.Base64;

/**
 * 替身：平台框架的编码工具。
 */
public class SecretUtils {

    public static String decodeBase64(String text) {
        return new String(Base64.decodeBase64(text), StandardCharsets.UTF_8);
    }
}
