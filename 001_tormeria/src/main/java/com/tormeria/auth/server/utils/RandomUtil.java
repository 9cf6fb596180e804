/*
 * Returns a random six-digit number string, 100000 to 999999.
 */
package com.tormeria.auth.server.utils;

/**
 * @Description: 生成的系列号工具类
 */
public class RandomUtil {

    public static String getRandom(){
        int i = (int)((Math.random() * 9 + 1) * 100000);
        return String.valueOf(i);
    }


}
