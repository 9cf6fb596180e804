package com.tormeria.auth.server.common;

/**
 * @Description jwt常量类
 **/
public class JwtConstant {
    /**
     * 唯一标识
     */
    public static final String UUID = "uuid";
    /**
     * 用户唯一标识
     */
    public static final String UNIQUE_NAME = "unique_name";
    // 令牌前缀
    public static final String TOKEN_PREFIX = "Bearer ";
    /**
     * 医院标识
     */
    public static final String HOSPITAL_ID = "hospital_id";

    /**
     * JWT的类型标识
     */
    public static final String JWT_TYPE = "jwt";
    /**
     * JWT的加密方式
     */
    public static final String JWT_ENCRYPTION_WAY = "HS512";
    /**
     * JWT令牌前缀，Bearer后面带空格
     */
    public static final String JWT_PREFIX = "Bearer ";
    /**
     * 角色类型标识
     */
    public static final String ACCOUNT_TYPE_KEY = "account_type";

}
