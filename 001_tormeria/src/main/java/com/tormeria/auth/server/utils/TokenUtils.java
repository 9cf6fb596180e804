/*
 * Builds and checks HS512-signed JWTs whose claims carry an account id, hospital id, uuid and
 * account type. createJWT signs with the given secret and prepends JwtConstant.JWT_PREFIX.
 * parseJWT strips that prefix, verifies the signature with a secret and returns the claims, so
 * both calls must be given the same secret.
 */
package com.tormeria.auth.server.utils;

import com.tormeria.auth.server.common.JwtConstant;
import com.tormeria.auth.server.exception.LoginException;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.JwtBuilder;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  token生成工具类
 */
public class TokenUtils {
    private static final Logger log = LoggerFactory.getLogger(TokenUtils.class);
    public static final String INVALID_TOKEN = "无效的token";

    /**
     * 创建token 有实效时间
     * @param id 账号
     * @param hospitalId 医院id
     * @param uuid uuid
     * @param accountType 账号类型
     * @param secretKey //密码加密秘钥
     * @param ttlMillis  实效时长
     * @return
     */
    public static String createJWT(String id, Long hospitalId, String accountType, String uuid, String secretKey, long ttlMillis) {
        //指定签名的时候使用的签名算法，也就是header那部分，jwt已经将这部分内容封装好了。
        SignatureAlgorithm signatureAlgorithm = SignatureAlgorithm.HS512;

        //生成JWT的时间
        long nowMillis = System.currentTimeMillis();
        Date now = new Date(nowMillis);


        //添加构成JWT的参数
        JwtBuilder builder = Jwts.builder()
                .setHeaderParam(JwtConstant.JWT_TYPE,JwtConstant.JWT_ENCRYPTION_WAY)

                .claim(JwtConstant.UNIQUE_NAME, id)

                .claim(JwtConstant.HOSPITAL_ID, hospitalId)

                .claim(JwtConstant.UUID, uuid)

                .claim(JwtConstant.ACCOUNT_TYPE_KEY,accountType)

                .signWith(signatureAlgorithm, secretKey);//采用什么算法是可以自己选择的，不一定非要采用HS256
        //添加Token过期时间

        if (ttlMillis >= 0) {
            // A negative ttlMillis skips this block, so the token has no expiry and no not-before
            // time; with ttlMillis 3600000 it expires one hour after now and is valid from now.
            long expMillis = nowMillis + ttlMillis;
            Date exp = new Date(expMillis);
            builder.setExpiration(exp)
                    .setNotBefore(now);//设置token过期时间和失效时间
        }

        return JwtConstant.JWT_PREFIX + builder.compact();
    }

    /**
     *  解析token
     * @param jsonWebToken token串
     * @return Claims claims
     * @throws LoginException
     */
    public static Claims parseJWT(String jsonWebToken, String secret) throws LoginException {
        try {
            // replace removes every occurrence of the prefix, not only a leading one; any parse
            // failure, bad signature or expired token is logged and rethrown as LoginException.
            return Jwts.parser()
                    .setSigningKey(secret)
                    .parseClaimsJws(jsonWebToken.replace(JwtConstant.JWT_PREFIX,""))
                    .getBody();
        } catch (Exception e) {
            log.error("无效的token: " + e.getMessage());
            throw new LoginException("无效的签名");
        }
    }
}
