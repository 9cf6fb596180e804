/*
 * Runs end to end in one JVM. StandInServerApplication, the real auth server and a client context
 * from AuthClientExample start on free ports in the order of the static fields, since each needs
 * the URL of the one before. The tests validate tokens through AuthClient, check the AuthError
 * fallback when nothing listens on the port, and drive AuthUserServiceClient while reading codes
 * from the auth server's own beans. The client and server contexts are closed after all tests.
 */
package com.tormeria.auth.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.ServiceAuthServerApplication;
import com.tormeria.cache.client.RedisClient;
import com.tormeria.framework.common.ResultInfo;
import com.tormeria.framework.enums.ReturnCodeEnum;
import com.tormeria.user.client.UserAccountClient;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.context.WebServerApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestTemplate;

import example.AuthClientExample;
import standin.StandInServerApplication;

/**
 * 替身服务与鉴权服务在测试 JVM 中以空闲端口启动，本库的客户端按示例的方式指向鉴权服务。
 */
class AuthClientTest {

    /**
     * Static fields initialise top to bottom, so this must come before the auth server that points
     * at it.
     */
    static final String STAND_IN_URL = url(StandInServerApplication.start("--server.port=0"));

    static final ConfigurableApplicationContext AUTH_SERVER = startAuthServer();

    static final String AUTH_SERVER_URL = url(AUTH_SERVER);

    /**
     * The client context is pointed at the auth server's URL, the way a real caller would use it.
     */
    static final ConfigurableApplicationContext CLIENT = AuthClientExample.start(AUTH_SERVER_URL);

    static String url(ConfigurableApplicationContext context) {
        return "http://localhost:" + ((WebServerApplicationContext) context).getWebServer().getPort();
    }

    /**
     * Starts the real auth application with the same overrides that StandInTest sets through
     * DynamicPropertySource.
     */
    static ConfigurableApplicationContext startAuthServer() {
        List<String> args = new ArrayList<>();
        args.add("--server.port=0");
        args.add("--wx_api_url=" + STAND_IN_URL);
        // 同一个 JVM 里鉴权服务的 Feign 扫描也会看到本库的客户端，它们同名
        args.add("--spring.main.allow-bean-definition-overriding=true");
        for (String service : new String[]{"service-cache", "service-doctor", "service-hospital", "service-sysinfo", "service-user", "service-pushmsg"}) {
            args.add("--spring.cloud.discovery.client.simple.instances." + service + "[0].uri=" + STAND_IN_URL);
        }
        return new SpringApplicationBuilder(ServiceAuthServerApplication.class).run(args.toArray(new String[0]));
    }

    @AfterAll
    static void stop() {
        // The client context is closed first, then the server it calls.
        CLIENT.close();
        AUTH_SERVER.close();
    }

    /**
     * 医院管理员登录后，按前端的做法包装成客户端 token
     */
    static String clientToken(String payload) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // Logs in as the seeded hospital admin over real HTTP, so each call gets a fresh token.
        String token = JSON.parseObject(new RestTemplate().postForObject(AUTH_SERVER_URL + "/api/v1/auth_hospital/login",
                new HttpEntity<>("{\"userName\":\"admin\",\"password\":\"admin123\"}", headers), String.class))
                .getJSONObject("result").getString("token");
        // Wraps the token exactly as StandInTest.clientToken does: Base64 of token, time and
        // payload, with the first 10 characters moved to the end.
        String encoded = Base64.getEncoder().encodeToString((token + "|" + Instant.now() + "|" + payload).getBytes(StandardCharsets.UTF_8));
        return encoded.substring(10) + encoded.substring(0, 10);
    }

    @Test
    void validateToken() {
        AuthClient authClient = CLIENT.getBean(AuthClient.class);
        assertEquals(ReturnCodeEnum.SUCCEED.getValue(), authClient.validateToken(clientToken("{\"id\":1}"), "{\"id\":1}").getCode());
        // The payload inside the token is {"id":1} but {"id":2} is sent, so the request is refused
        // as illegal.
        ResultInfo refused = authClient.validateToken(clientToken("{\"id\":1}"), "{\"id\":2}");
        assertEquals(ReturnCodeEnum.NO_AUTH.getValue(), refused.getCode());
        assertEquals("请求的参数非法", refused.getMsg());
    }

    @Test
    void authErrorAnswersWhenServerIsDown() throws Exception {
        int closedPort;
        // Binding port 0 and closing the socket leaves a port that is very likely unused, so the
        // client cannot connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // A separate client context is used so the shared one is unaffected; try-with-resources
        // closes it.
        try (ConfigurableApplicationContext client = AuthClientExample.start("http://localhost:" + closedPort)) {
            ResultInfo answer = client.getBean(AuthClient.class).validateToken("token", "");
            assertEquals(ReturnCodeEnum.FAILURE.getValue(), answer.getCode());
            // The fallback answer is FAILURE with a message starting with the service name.
            assertTrue(answer.getMsg().startsWith("byh-service-auth"), answer.getMsg());
        }
    }

    @Test
    void authUserServiceClientReachesItsRoutes() {
        AuthUserServiceClient client = CLIENT.getBean(AuthUserServiceClient.class);
        assertEquals("验证码发送成功", client.sendPhoneCode("13712349999").getMsg());
        // The client only returns a message, so the code is read through the auth server's own
        // beans under "auth_user_code" plus viewId.
        String viewId = AUTH_SERVER.getBean(UserAccountClient.class).getUserAccountByMobileNumber("13712349999").getResult().getViewId();
        String code = AUTH_SERVER.getBean(RedisClient.class).get("auth_user_code" + viewId).getResult();
        ResultInfo grantUrl = client.getWxGrantUrl("13712349999", code, 1L);
        assertTrue(String.valueOf(grantUrl.getResult()).contains("appid=wx_hospital_1"), grantUrl.toString());
        // The same client also validates tokens; an empty payload is enough.
        assertEquals(ReturnCodeEnum.SUCCEED.getValue(), client.validateToken(clientToken(""), "").getCode());
    }
}
