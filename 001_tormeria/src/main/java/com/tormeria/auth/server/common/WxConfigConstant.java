package com.tormeria.auth.server.common;

/**
 * 微信配置相关常量
 */
public class WxConfigConstant {
    /**
     * 字符编码(utf - 8)
     */
    public static final String CHARSET = "UTF-8";
    /**
     * 授权作用域
     */
    public static final String SCOPE = "snsapi_userinfo";
    /**
     * 微信获取授权 URL
     */
    public static final String OAUTH_URL = "https://open.weixin.qq.com/connect/oauth2/authorize?";
    /**
     * 填写为code
     */
    public static final String RESPONSE_TYPE = "code";
    /**
     * access_token
     */
    public static final String ACCESS_TOKEN = "access_token";
    /**
     * openid
     */
    public static final String OPENID = "openid";

    /**
     * 错误码key
     */
    public static final String ERRCODE_KEY = "errcode";
    /**
     * 应用ID
     */
    public static final String APPID_KEY = "APPID";
    /**
     *应用密钥
     */
    public static final String APP_SECRET_KEY = "SECRET";
    /**
     * 授权码占位符
     */
    public static final String CODE_KEY = "CODE";
    /**
     * 微信名称
     */
    public static final String NICKNAME_KEY = "nickname";
    /**
     * 微信头像
     */
    public static final String HEADIMGURL_KEY = "headimgurl";
}
