/*
 * Exercises the token validation endpoint using a hospital-admin login. It covers empty tokens, a
 * payload that does not match the signed one, and idle expiry of web logins with renewal on each
 * successful check. It also covers single-session enforcement, where a newer login makes older
 * tokens fail. Each test logs in first, and the expiry test moves the Redis login-time key by
 * hand.
 */
package com.tormeria.auth.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.tormeria.auth.server.utils.TokenUtils;
import com.tormeria.framework.enums.ReturnCodeEnum;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Value;

class AuthControllerTest extends StandInTest {

    /**
     * Payload used wherever its content does not matter; only the payload inside the token and the
     * request parameter have to match.
     */
    static final String PAYLOAD = "{\"hospitalId\":1}";

    /**
     * Idle timeout for web logins in seconds; the tests multiply it by 1000 to compare it with
     * millisecond timestamps.
     */
    @Value("${web_login_expire_time}")
    long webLoginExpireTime;

    /**
     * Logs in the seeded hospital admin (viewId admin_view_1) and returns its token, which
     * includes the "Bearer " prefix.
     */
    String adminToken() throws Exception {
        return postJson("/api/v1/auth_hospital/login", HospitalAuthControllerTest.loginDTO("admin", "admin123"))
                .getJSONObject("result").getString("token");
    }

    @Test
    void emptyTokenIsNotLoggedIn() throws Exception {
        // An empty wrapped token and an empty payload are refused as not logged in.
        assertRefused("未登录", check("", ""));
    }

    @Test
    void payloadAndSignatureMustMatch() throws Exception {
        String token = adminToken();
        // The token wraps hospitalId 1 but the request sends 2, so the payload comparison fails.
        assertRefused("请求的参数非法", check(clientToken(token, PAYLOAD), "{\"hospitalId\":2}"));
        // 参数顺序与引号不影响比对
        assertEquals(ReturnCodeEnum.SUCCEED.getValue(), check(clientToken(token, "{\"a\":1,\"b\":2}"), "{b:2,a:1}").getInteger("code"));

        // A JWT for the same view id, signed with a different Base64 secret, so signature
        // verification fails.
        String otherSecret = TokenUtils.createJWT("admin_view_1", 1L, "web_hospital", "uuid",
                "b3RoZXJfc2VjcmV0X290aGVyX3NlY3JldF9vdGhlcl9zZWNyZXQ=", -1L);
        assertRefused("无效的签名", validate(otherSecret, PAYLOAD));
        // Removing the "Bearer " prefix makes the server reject the wrapped token as an invalid
        // request signature.
        assertRefused("请求的签名无效", validate(token.replace("Bearer ", ""), PAYLOAD));
    }

    @Test
    void idleWebLoginExpiresAndGoodCheckRenews() throws Exception {
        String token = adminToken();
        // Redis key holding the last successful check time, in milliseconds, for this admin's web
        // login.
        String timeKey = "auth_web_hospital_login_time_admin_view_1";

        // Backdate the last activity to 60 s inside the window; validation succeeds and rewrites
        // the time to now, which the check below accepts if it is within 10 s.
        redisClient.set(timeKey, String.valueOf(System.currentTimeMillis() - (webLoginExpireTime - 60) * 1000));
        assertEquals(ReturnCodeEnum.SUCCEED.getValue(), validate(token, PAYLOAD).getInteger("code"));
        assertTrue(Long.parseLong(redisClient.get(timeKey).getResult()) > System.currentTimeMillis() - 10000);

        // Backdate the last activity to one second past the window; validation is refused and the
        // stored login token is deleted.
        redisClient.set(timeKey, String.valueOf(System.currentTimeMillis() - (webLoginExpireTime + 1) * 1000));
        assertRefused("登录已过期，请重新登录", validate(token, PAYLOAD));
        assertNull(redisClient.get("auth_login_token_admin_view_1").getResult());
    }

    @Test
    void olderTokenRefusedAfterNewLogin() throws Exception {
        // Two logins for one account: only the token from the latest login is accepted.
        String older = adminToken();
        String newer = adminToken();
        assertRefused("账号已被他人登录，请重新登录", validate(older, PAYLOAD));
        assertEquals(ReturnCodeEnum.SUCCEED.getValue(), validate(newer, PAYLOAD).getInteger("code"));
    }
}
