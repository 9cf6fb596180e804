/*
 * Patient login result holding the account ids, phone, hospital, WeChat display name and avatar
 * path, plus the issued token.
 */
package com.tormeria.auth.server.vo;

import lombok.Data;

/**
 * 患者登录结果
 */
@Data
public class UserVo {

    private Long id;

    private String viewId;

    private String mobileNumber;

    private Long hospitalId;

    private String displayName;

    private String wxHeadImg;

    private String token;
}
