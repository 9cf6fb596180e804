/*
 * Tests hospital admin login and logout with the seeded accounts and provides the loginDTO builder
 * that other test classes use. Login returns the admin's viewId, a blanked password and a token
 * that validates against a hospitalId payload. Logging out by that viewId makes the same token
 * fail with NO_AUTH.
 */
package com.tormeria.auth.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSONObject;
import com.tormeria.auth.server.dto.LoginDTO;
import com.tormeria.framework.enums.ReturnCodeEnum;

import org.junit.jupiter.api.Test;

class HospitalAuthControllerTest extends StandInTest {

    /**
     * Shared with AuthControllerTest, SuperMangerAuthControllerTest and UserAuthControllerTest to
     * build login request bodies.
     */
    static LoginDTO loginDTO(String userName, String password) {
        LoginDTO loginDTO = new LoginDTO();
        loginDTO.setUserName(userName);
        loginDTO.setPassword(password);
        return loginDTO;
    }

    JSONObject login(String userName, String password) throws Exception {
        return postJson("/api/v1/auth_hospital/login", loginDTO(userName, password));
    }

    @Test
    void loginCheckLogout() throws Exception {
        JSONObject admin = login("admin", "admin123").getJSONObject("result");
        assertEquals("admin_view_1", admin.getString("viewId"));
        assertEquals("", admin.getString("password"));
        String token = admin.getString("token");

        assertEquals(ReturnCodeEnum.SUCCEED.getValue(), validate(token, "{\"hospitalId\":1}").getInteger("code"));

        call(post("/api/v1/auth_hospital/logout").param("viewId", "admin_view_1"));
        JSONObject refused = validate(token, "{\"hospitalId\":1}");
        // Only the NO_AUTH code is asserted here, not the message.
        assertEquals(ReturnCodeEnum.NO_AUTH.getValue(), refused.getInteger("code"));
    }

    @Test
    void loginErrors() throws Exception {
        // A name made only of whitespace counts as empty.
        assertEquals("用户名不能为空", login(" ", "admin123").getString("msg"));
        assertEquals("密码不能为空", login("admin", "").getString("msg"));
        assertEquals("用户名或密码错误", login("admin", "wrong").getString("msg"));
        // "closed" has the right password but no opened service, and the answer is FAILURE rather
        // than NO_AUTH.
        JSONObject closed = login("closed", "admin123");
        assertEquals(ReturnCodeEnum.FAILURE.getValue(), closed.getInteger("code"));
        assertEquals("该医生/医院暂未开通对应服务", closed.getString("msg"));
    }
}
