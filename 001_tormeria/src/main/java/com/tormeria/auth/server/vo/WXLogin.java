/*
 * Holds the WeChat authorization fields (access token, openid, expiry, unionId); id and name serve
 * tag entries.
 */
package com.tormeria.auth.server.vo;

import lombok.Data;

/**
 * 微信授权结果；也用作微信标签列表中的一项（id、name）
 */
@Data
public class WXLogin {

    /**
     * The snake_case names match the JSON keys the tests read, such as expires_in.
     */
    private String access_token;

    private String openid;

    private String refreshToken;

    private Long expires_in;

    private String unionId;

    private Long id;

    private String name;
}
