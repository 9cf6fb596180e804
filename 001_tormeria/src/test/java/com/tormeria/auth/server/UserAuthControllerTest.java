/*
 * Tests patient login. A code from sendphonecode allows login without WeChat and a WeChat grant
 * URL for the hospital. WeChat login then binds the user to the hospital's app with a display name
 * and an avatar path from the openid. The user is tagged in the background, which the test polls
 * for, and logout revokes the token. Error cases cover blank or reused WeChat codes, wrong or
 * never-requested codes, and an expired cached access token.
 */
package com.tormeria.auth.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.auth.server.dto.UserLoginDTO;
import com.tormeria.auth.server.utils.WXLabelUtil;
import com.tormeria.framework.enums.ReturnCodeEnum;
import com.tormeria.user.client.UserAccountClient;
import com.tormeria.user.client.UserWeixinRelativeClient;
import com.tormeria.user.common.model.UserWeixinRelativeEntity;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.client.RestTemplate;

class UserAuthControllerTest extends StandInTest {

    /**
     * Base path of the patient auth endpoints.
     */
    static final String USER = "/api/v1/auth_user";

    @Autowired
    UserAccountClient userAccountClient;

    @Autowired
    UserWeixinRelativeClient userWeixinRelativeClient;

    @Autowired
    RestTemplate restTemplate;

    /**
     * Sends a code, then reads it from Redis under "auth_user_code" followed by the account's
     * viewId, so the account must exist once the code is sent.
     */
    String sendCode(String phone) throws Exception {
        assertEquals("验证码发送成功", call(get(USER + "/sendphonecode").param("mobileNumber", phone)).getString("msg"));
        return redisClient.get("auth_user_code" + userAccountClient.getUserAccountByMobileNumber(phone).getResult().getViewId()).getResult();
    }

    /**
     * Builds a WeChat login body for hospital 1 and posts it.
     */
    JSONObject wxLogin(String phone, String verifyCode, String wxCode) throws Exception {
        UserLoginDTO userLoginDTO = new UserLoginDTO();
        // mobileNumber and verifyCode are public fields set directly; code and hospitalId go
        // through setters.
        userLoginDTO.mobileNumber = phone;
        userLoginDTO.verifyCode = verifyCode;
        userLoginDTO.setCode(wxCode);
        userLoginDTO.setHospitalId(1L);
        return postJson(USER + "/login", userLoginDTO);
    }

    @Test
    void patientLogins() throws Exception {
        String code = sendCode("13712340001");
        // Reuses LoginDTO with the phone as userName and the SMS code as password.
        JSONObject withoutWx = postJson(USER + "/login_without_wx_grant", HospitalAuthControllerTest.loginDTO("13712340001", code));
        assertEquals(ReturnCodeEnum.SUCCEED.getValue(), validate(withoutWx.getJSONObject("result").getString("token"), "").getInteger("code"));

        String grantUrl = call(get(USER + "/getwxgranturl").param("mobileNumber", "13712340001")
                .param("verifyCode", code).param("hospitalId", "1")).getString("result");
        // The grant URL uses hospital 1's appid and a URL-encoded redirect to the patient page
        // carrying hospitalId=1.
        assertTrue(grantUrl.startsWith("https://open.weixin.qq.com/connect/oauth2/authorize?appid=wx_hospital_1"
                + "&redirect_uri=http%3A%2F%2Flocalhost%3A8080%2Fpatient%2Findex.html%3FhospitalId%3D1&"), grantUrl);

        JSONObject user = wxLogin("13712340001", code, "wx_code_1").getJSONObject("result");
        // The binding between the user and hospital 1 holds the openid, appid and display name
        // that the login result must match.
        UserWeixinRelativeEntity relative = userWeixinRelativeClient
                .getUserWeixinRelativeByUserIdAndHospitalId(user.getLong("id"), 1L).getResult();
        assertTrue(user.getString("displayName").startsWith("微信用户"));
        assertEquals(relative.getDisplayName(), user.getString("displayName"));
        // The avatar path is built as /headimg/ plus the openid plus ".png".
        assertEquals("/headimg/" + relative.getOpenid() + ".png", user.getString("wxHeadImg"));
        assertEquals("wx_hospital_1", relative.getAppid());
        String token = user.getString("token");
        assertEquals(ReturnCodeEnum.SUCCEED.getValue(), validate(token, "").getInteger("code"));

        // 后台给用户打上标签“用户”（种子中的 id 100）
        String tagIds = null;
        // Tagging happens asynchronously, so poll up to 50 times at 100 ms intervals (about 5 s)
        // until the tag list is [100].
        for (int i = 0; i < 50 && !"[100]".equals(tagIds); i++) {
            Thread.sleep(100);
            String appToken = redisClient.get("de6c55539470b7b1294e3c351476f8e2_access_tokens").getResult();
            tagIds = JSON.parseObject(new RestTemplate().postForObject(STAND_IN_URL + "/cgi-bin/tags/getidlist?access_token=" + appToken,
                    "{\"openid\":\"" + relative.getOpenid() + "\"}", String.class)).getString("tagid_list");
        }
        assertEquals("[100]", tagIds);

        // Patient logout is a GET by viewId, after which the earlier token is refused.
        call(get(USER + "/logout").param("viewId", user.getString("viewId")));
        assertRefused("账号已被他人登录，请重新登录", validate(token, ""));
    }

    @Test
    void loginErrors() throws Exception {
        // 缓存的公众号 access_token 已失效：微信回答错误，不打标签
        redisClient.set("de6c55539470b7b1294e3c351476f8e2_access_tokens", "expired_token", 60);
        assertNull(WXLabelUtil.accessToken(restTemplate, redisClient, "wx_hospital_1", "secret_hospital_1", "o_nobody", "用户"));
        // Delete the expired token so the logins below do not pick it up.
        redisClient.del("de6c55539470b7b1294e3c351476f8e2_access_tokens");

        String code = sendCode("13712340002");
        // A blank WeChat code fails authorization.
        assertEquals("微信授权失败", wxLogin("13712340002", code, " ").getString("msg"));
        // A wrong code for a phone that has one pending is a mismatch.
        assertEquals("手机号与验证码不匹配", wxLogin("13712340002", "000000", "wx_code_2").getString("msg"));
        // A phone that never requested a code is asked to request one first.
        assertEquals("请先获取验证码", wxLogin("13712340009", code, "wx_code_3").getString("msg"));
        // wx_code_4 succeeds once; a second login with it fails, since WeChat codes are
        // single-use.
        assertEquals(ReturnCodeEnum.SUCCEED.getValue(), wxLogin("13712340002", code, "wx_code_4").getInteger("code"));
        assertEquals("微信授权失败", wxLogin("13712340002", code, "wx_code_4").getString("msg"));
    }
}
