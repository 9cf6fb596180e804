/*
 * Result of super-manager login, holding the account identity, role and menu names, the hospital
 * template and the issued token for the frontend.
 */
package com.tormeria.auth.server.vo;

import java.util.List;

import lombok.Data;

/**
 * 超级管理员登录结果
 */
@Data
public class SuperAdminUserVo {

    private Long id;

    private String viewId;

    private String loginName;

    private String password;

    private Integer status;

    private String accountType;

    private Long roleId;

    private String roleName;

    /**
     * Menu names allowed for the role; the tests expect a list such as ["医院管理"].
     */
    private List<String> menuList;

    /**
     * 医院模板
     */
    private Long template;

    private String token;
}
