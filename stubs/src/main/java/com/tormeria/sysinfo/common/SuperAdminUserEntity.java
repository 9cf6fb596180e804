package com.tormeria.sysinfo.common;

import lombok.Data;

/**
 * 替身：平台系统服务的超级管理员实体。
 */
@Data
public class SuperAdminUserEntity {

    private Long id;

    private String viewId;

    private String loginName;

    private String password;

    /**
     * -1：已禁用
     */
    private Integer status;

    private Long roleId;

    private String token;
}
