package com.tormeria.framework.utils;

import java.util.UUID;

/**
 * 替身：平台框架的 UUID 工具。
 */
public class UuidUtils {

    public static String generateUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
