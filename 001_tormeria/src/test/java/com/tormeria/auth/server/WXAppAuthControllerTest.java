/*
 * Checks mini-program login: exchanging a code returns an openid starting with "o", a unionId that
 * is the openid with "o" replaced by "u", and expires_in 7200.
 */
package com.tormeria.auth.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

class WXAppAuthControllerTest extends StandInTest {

    @Test
    void loginAnswersOpenidAndUnionId() throws Exception {
        JSONObject wxLogin = call(get("/api/v1/wxapp_auth/login").param("code", "mini_code_1")).getJSONObject("result");
        assertTrue(wxLogin.getString("openid").startsWith("o"));
        assertEquals("u" + wxLogin.getString("openid").substring(1), wxLogin.getString("unionId"));
        assertEquals(7200L, wxLogin.getLongValue("expires_in"));
    }
}
