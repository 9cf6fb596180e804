/*
 * Checks super-manager login. The result carries the role id and name, menu names, a template and
 * account type web_super_manager. Login also stores the account's manageable hospital ids in Redis
 * as a comma-separated string keyed by viewId. Seeded root gets role -1 and permission "-1", an
 * account without role records still logs in with an empty list, and blank names, wrong passwords
 * and disabled accounts get their messages.
 */
package com.tormeria.auth.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.tormeria.framework.enums.ReturnCodeEnum;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class SuperMangerAuthControllerTest extends StandInTest {

    /**
     * Reuses the hospital LoginDTO builder for the super-manager endpoint.
     */
    JSONObject login(String userName, String password) throws Exception {
        return postJson("/api/v1/auth_super_manager/login", HospitalAuthControllerTest.loginDTO(userName, password));
    }

    @Test
    void loginKeepsRoleMenusTemplateAndHospitals() throws Exception {
        JSONObject operator = login("operator", "oper123").getJSONObject("result");
        assertEquals(2L, operator.getLongValue("roleId"));
        assertEquals("运营人员", operator.getString("roleName"));
        assertEquals(Arrays.asList("医院管理"), operator.getJSONArray("menuList").toJavaList(String.class));
        // 模板取第一家可管理医院（第二人民医院）的模板
        assertEquals(3L, operator.getLongValue("template"));
        assertEquals("web_super_manager", operator.getString("accountType"));
        // The order "2,1" puts hospital 2 first, which is why the template asserted above is 3.
        assertEquals("2,1", redisClient.get("auth_web_super_user_hospital_permission_super_view_2").getResult());
        assertEquals(ReturnCodeEnum.SUCCEED.getValue(), validate(operator.getString("token"), "").getInteger("code"));

        JSONObject root = login("root", "root123").getJSONObject("result");
        // Root's role id is -1, and its permission entry below is "-1" instead of an id list.
        assertEquals(-1L, root.getLongValue("roleId"));
        assertEquals(1L, root.getLongValue("template"));
        assertEquals("-1", redisClient.get("auth_web_super_user_hospital_permission_super_view_1").getResult());

        // 没有角色权限记录的账号也能登录，不能管理任何医院
        JSONObject noRole = login("norole", "oper123");
        assertEquals(ReturnCodeEnum.SUCCEED.getValue(), noRole.getInteger("code"));
        assertEquals(1L, noRole.getJSONObject("result").getLongValue("template"));
        // An empty string, not a missing key, marks an account with no manageable hospitals.
        assertEquals("", redisClient.get("auth_web_super_user_hospital_permission_super_view_4").getResult());
    }

    @Test
    void loginErrors() throws Exception {
        assertEquals("用户名不能为空", login("", "oper123").getString("msg"));
        assertEquals("用户名或密码错误", login("operator", "wrong").getString("msg"));
        // A disabled account with the right password gets its own message.
        assertEquals("您的账户已被禁用", login("disabled", "oper123").getString("msg"));
    }
}
