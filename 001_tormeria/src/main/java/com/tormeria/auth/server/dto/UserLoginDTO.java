/*
 * Patient login request carrying the phone number, the SMS verification code, the WeChat
 * authorization code and the hospital id.
 */
package com.tormeria.auth.server.dto;

import lombok.Data;

/**
 * 患者微信授权登录参数
 */
@Data
public class UserLoginDTO {

    /**
     * Public field, so callers may set it directly as well as through the Lombok accessors.
     */
    public String mobileNumber;

    public String verifyCode;

    /**
     * 微信授权的code
     */
    private String code;

    private Long hospitalId;
}
