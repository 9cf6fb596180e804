package com.tormeria.framework.enums;

/**
 * 替身：平台框架的返回码。
 */
public enum ReturnCodeEnum {

    SUCCEED(200),

    FAILURE(500),

    NO_AUTH(401);

    private final Integer value;

    ReturnCodeEnum(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
}
