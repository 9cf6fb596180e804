/*
 * Drives the doctor app endpoints. Sending an SMS code to an unknown phone registers a doctor with
 * status 1 and a salt of its own. Code login returns the doctor's uuid and a valid token, and the
 * code is used up. A password set by doctor id then works on both app and web login, and logout by
 * viewId revokes the token. unionId login and the messages for a bad phone, code, password or
 * unopened service are covered too.
 */
package com.tormeria.auth.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSONObject;
import com.tormeria.auth.server.utils.DESUtil;
import com.tormeria.doctor.client.DoctorRegisterInfoClient;
import com.tormeria.doctor.common.DoctorRegisterInfoEntity;
import com.tormeria.framework.enums.ReturnCodeEnum;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class DoctorAppAuthControllerTest extends StandInTest {

    /**
     * Base path of the doctor app endpoints.
     */
    static final String APP = "/api/v1/app_doctor";

    @Autowired
    DoctorRegisterInfoClient doctorRegisterInfoClient;

    /**
     * Requests a code, then fetches the doctor record by the phone parsed as a Long to read its
     * uuid, salt and status.
     */
    DoctorRegisterInfoEntity sendCode(String phone) throws Exception {
        assertEquals("验证码发送成功", call(post(APP + "/phonenum_login").param("phoneNum", phone)).getString("msg"));
        return doctorRegisterInfoClient.getSalt(Long.valueOf(phone)).getResult();
    }

    /**
     * Code login is a GET with the phone and code as query parameters.
     */
    JSONObject verifyCodeLogin(String phone, String code) throws Exception {
        return call(get(APP + "/verifycode_login").param("phoneNum", phone).param("verifyCode", code));
    }

    /**
     * Builds the DoctorLoginDTO JSON as a map; DoctorWebAuthControllerTest reuses it as well.
     */
    static Map<String, String> doctorLogin(String phone, String password) {
        Map<String, String> doctorLoginDTO = new HashMap<>();
        doctorLoginDTO.put("doctorName", phone);
        doctorLoginDTO.put("password", password);
        return doctorLoginDTO;
    }

    @Test
    void newDoctorByCodeThenPassword() throws Exception {
        DoctorRegisterInfoEntity doctor = sendCode("13912340001");
        assertEquals(1, doctor.getStatus());
        // The code is stored in Redis under "auth_doctor_code" followed by the doctor's uuid.
        String code = redisClient.get("auth_doctor_code" + doctor.getUuid()).getResult();
        assertEquals(6, code.length());
        JSONObject byCode = verifyCodeLogin("13912340001", code).getJSONObject("result");
        assertEquals(doctor.getUuid(), byCode.getString("uuid"));
        // An empty payload is enough to validate the doctor's token.
        assertEquals(ReturnCodeEnum.SUCCEED.getValue(), validate(byCode.getString("token"), "").getInteger("code"));
        // Logging in again with the same code fails as expired, so a successful login removes the
        // code.
        assertEquals("验证码已过期", verifyCodeLogin("13912340001", code).getString("msg"));

        // The app login and the set-password call take the password DES-encrypted, while the web
        // login below takes the plain "doc456".
        String password = DESUtil.encrypt("doc456");
        // Sets the password by doctor id; the response is not checked here.
        call(get(APP + "/set/passWord").param("passWord", password).param("doctorId", doctor.getId().toString()));
        String token = postJson(APP + "/login", doctorLogin("13912340001", password)).getJSONObject("result").getString("token");
        assertEquals(ReturnCodeEnum.SUCCEED.getValue(), validate(token, "").getInteger("code"));
        assertEquals(ReturnCodeEnum.SUCCEED.getValue(),
                postJson("/api/v1/web_doctor/login", doctorLogin("13912340001", "doc456")).getInteger("code"));

        // After logout the earlier token is refused with the "logged in elsewhere" message.
        call(post(APP + "/logout").param("viewId", doctor.getUuid()));
        assertRefused("账号已被他人登录，请重新登录", validate(token, ""));
    }

    @Test
    void loginByUnionId() throws Exception {
        // A known unionId logs in directly and returns a token.
        String token = call(post(APP + "/login_by_union_id").param("unionId", "union_doctor_1")).getJSONObject("result").getString("token");
        assertEquals(ReturnCodeEnum.SUCCEED.getValue(), validate(token, "").getInteger("code"));
        // An unknown unionId gives a null result rather than an error code check.
        assertNull(call(post(APP + "/login_by_union_id").param("unionId", "union_nobody")).get("result"));
        // union_doctor_2 belongs to a doctor whose service is not opened.
        assertEquals("该医生暂未开通对应服务", call(post(APP + "/login_by_union_id").param("unionId", "union_doctor_2")).getString("msg"));
    }

    @Test
    void loginErrors() throws Exception {
        // A seven-digit number fails the mobile-number pattern.
        assertEquals("手机号格式不正确", call(post(APP + "/phonenum_login").param("phoneNum", "1391234")).getString("msg"));

        DoctorRegisterInfoEntity doctor = sendCode("13912340002");
        // 自动注册的医生各有自己的盐
        assertNotEquals(doctorRegisterInfoClient.getSalt(13800000001L).getResult().getSalt(), doctor.getSalt());
        // A wrong code for a phone that has a pending code is reported as a mismatch.
        assertEquals("手机号与验证码不匹配", verifyCodeLogin("13912340002", "000000").getString("msg"));
        // Overwrite the code with a 1-second TTL, then wait 1.1 s so the key is gone and login
        // reports it expired.
        redisClient.set("auth_doctor_code" + doctor.getUuid(), "123456", 1);
        Thread.sleep(1100);
        assertEquals("验证码已过期", verifyCodeLogin("13912340002", "123456").getString("msg"));

        // A five-character password is rejected; six digits or letters are required.
        assertEquals("请输入任意六位数字或字母作为密码",
                call(get(APP + "/set/passWord").param("passWord", "12345").param("doctorId", "1")).getString("msg"));
        // Seeded doctor 13800000001 with a wrong, correctly encrypted password.
        assertEquals("用户名或密码错误", postJson(APP + "/login", doctorLogin("13800000001", DESUtil.encrypt("wrong1"))).getString("msg"));
        // Seeded doctor 13800000002 has the right password but no opened service.
        assertEquals("该医生暂未开通对应服务", postJson(APP + "/login", doctorLogin("13800000002", DESUtil.encrypt("doc123"))).getString("msg"));
    }
}
