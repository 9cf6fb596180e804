/*
 * Hashes a password by appending the salt and returning the MD5 digest as lowercase hex.
 */
package com.tormeria.auth.server.utils;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * 密码工具类
 */
public class PasswordUtil {

    /**
     * 密码加盐后做MD5摘要
     */
    public static String MD5Salt(String password, String salt) {
        // Plain concatenation, so password "doc" with salt "123" hashes the same as password
        // "doc1" with salt "23".
        return DigestUtils.md5Hex(password + salt);
    }
}
