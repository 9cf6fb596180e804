/*
 * Covers doctor web login, which takes the plain password. A good login returns the doctor with a
 * blanked password and a valid token, and logout by viewId revokes it. Format, credential and
 * service errors each map to their own message.
 */
package com.tormeria.auth.server;

import static com.tormeria.auth.server.DoctorAppAuthControllerTest.doctorLogin;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSONObject;
import com.tormeria.framework.enums.ReturnCodeEnum;

import org.junit.jupiter.api.Test;

class DoctorWebAuthControllerTest extends StandInTest {

    /**
     * Base path of the doctor web endpoints.
     */
    static final String WEB = "/api/v1/web_doctor";

    @Test
    void loginCheckLogout() throws Exception {
        JSONObject doctor = postJson(WEB + "/login", doctorLogin("13800000001", "doc123")).getJSONObject("result");
        // The password is blanked to an empty string in the returned doctor.
        assertEquals("", doctor.getString("passWord"));
        String token = doctor.getString("token");
        assertEquals(ReturnCodeEnum.SUCCEED.getValue(), validate(token, "").getInteger("code"));

        call(post(WEB + "/logout").param("viewId", "doctor_uuid_1"));
        // The web refusal message lacks the "已" that the app and patient refusals contain.
        assertRefused("账号被他人登录，请重新登录", validate(token, ""));
    }

    @Test
    void loginErrors() throws Exception {
        // A non-numeric name fails the phone-format check.
        assertEquals("手机号格式不正确", postJson(WEB + "/login", doctorLogin("doctor", "doc123")).getString("msg"));
        // Seeded doctor 13800000001 with a wrong password.
        assertEquals("用户名或密码错误", postJson(WEB + "/login", doctorLogin("13800000001", "wrong1")).getString("msg"));
        // Seeded doctor 13800000002 has the right password but no opened service.
        assertEquals("该医生暂未开通对应服务", postJson(WEB + "/login", doctorLogin("13800000002", "doc123")).getString("msg"));
    }
}
