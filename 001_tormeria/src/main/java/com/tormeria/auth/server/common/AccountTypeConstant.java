package com.tormeria.auth.server.common;

/**
 * @Description 角色类型定义常量类
 **/
public class AccountTypeConstant {

    /**
     * 患者公众号
     */
    public static final String APP_USER = "app_user";
    /**
     * 医院后台
     */
    public static final String WEB_HOSPITAL = "web_hospital";
    /**
     * 医生后台
     */
    public static final String WEB_DOCTOR = "web_doctor";
    /**
     * 医生app
     */
    public static final String APP_DOCTOR = "app_doctor";
    /**
     * 超级管理员
     */
    public static final String WEB_SUPER_MANAGER = "web_super_manager";
}
