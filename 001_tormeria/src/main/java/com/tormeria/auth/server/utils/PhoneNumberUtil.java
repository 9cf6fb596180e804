/*
 * Checks that a string is an eleven-digit mainland mobile number, returning false for null instead
 * of throwing.
 */
package com.tormeria.auth.server.utils;

import java.util.regex.Pattern;

/**
 * 手机号工具类
 */
public class PhoneNumberUtil {

    /**
     * Needs a leading 1, a second digit from 3 to 9, then nine more digits: 13912340001 matches,
     * but 1391234 does not.
     */
    private static final Pattern MOBILE_PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 校验是否为大陆手机号
     */
    public static boolean checkMobilePhone(String phone) {
        return phone != null && MOBILE_PHONE.matcher(phone).matches();
    }
}
