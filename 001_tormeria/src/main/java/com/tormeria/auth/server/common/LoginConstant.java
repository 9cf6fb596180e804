package com.tormeria.auth.server.common;

/**
 * @Description 登录常量类
 **/
public class LoginConstant {

    //redis用户手机号验证码key前缀
    public static final String REDIS_USER_VERIFY_CODE_KEY = "auth_user_code";
    //redis医生手机号验证码key前缀
    public static final String REDIS_DOCTOR_VERIFY_CODE_KEY = "auth_doctor_code";
    //患者角色类型标识
    public static final int USER_TYPE = 3;
    //无效token提示语
    public static final String INVALID_TOKEN = "无效的token";
    //手机号格式不正确提示语
    public static final String MOBILE_NOT_RIGHT = "手机号格式不正确";
    //手机号格式不正确提示语
    public static final String LOGIN_NAME_NOT_RIGHT = "手机号格式不正确";
    //请先获取验证码提示语
    public static final String PLEASE_GET_VERIFY_CODE = "请先获取验证码";
    //微信授权失败提示语
    public static final String WX_GRANT_FAILED = "微信授权失败";
    //验证码不能为空提示语
    public static final String VERIFY_NOT_EMPTY = "验证码不能为空";
    //验证码已过期提示语
    public static final String VERIFY_CODE_OVERDUE = "验证码已过期";

    //验证码错误提示语
    public static final String VERIFY_INCORRECT = "手机号与验证码不匹配";

    //用户名为空
    public static final String USERNAME_NOT_EMPTY = "用户名不能为空";

    //密码为空
    public static final String PASSWORD_NOT_EMPTY = "密码不能为空";

    //密码不符合规范
    public static final String PASSWORD_NOT_RIGHT = "请输入任意六位数字或字母作为密码";

    //用户名或密码错误
    public static final String USERNAME_OR_PASSWORD_INCORRECT = "用户名或密码错误";
    //用户不存在
    public static final String USER_NOT_EXIT = "用户不存在";

    /**
     * web端医院登录时间前缀
     */
    public static final String REDIS_WEB_LOGIN_TIME_PREFIX = "auth_web_hospital_login_time_";
    /**
     * 超级管理员登录时间前缀
     */
    public static final String REDIS_SUPER_MANAGER_LOGIN_TIME_PREFIX = "auth_super_manager_login_time_";
    /**
     * web端医生登录时间前缀
     */
    public static final String REDIS_WEB_LOGIN_TIME_DOCTOR_PREFIX = "auth_web_doctor_login_time_";
    /**
     * 认证登录token前缀
     */
    public static final String REDIS_AUTH_LOGIN_TOKEN_KEY = "auth_login_token_";
}
