package com.tormeria.framework.utils;

import com.alibaba.fastjson.JSON;

/**
 * 替身：平台框架的 JSON 工具，把远程调用得到的对象转换为指定类型。
 */
public class JsonUtils {

    public static <T> T getJsonObjectToBean(Object object, Class<T> clazz) {
        return JSON.parseObject(JSON.toJSONString(object), clazz);
    }
}
