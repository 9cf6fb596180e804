package com.tormeria.user.common.model;

import lombok.Data;

/**
 * 替身：平台用户服务的患者账号实体。
 */
@Data
public class UserAccountEntity {

    private Long id;

    private String viewId;

    private String mobileNumber;

    private Integer userType;

    private String token;
}
