/*
 * Base for the auth server tests, with MockMvc helpers that return each JSON response already
 * parsed. clientToken, check and validate rebuild the frontend's token wrapping for the
 * validatetoken endpoint, and assertRefused checks the refusal shape. Subclasses share redisClient
 * to read or move the Redis keys the server keeps.
 */
package com.tormeria.auth.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.cache.client.RedisClient;
import com.tormeria.framework.enums.ReturnCodeEnum;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Base64;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.context.WebServerApplicationContext;
import org.springframework.http.MediaType;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import standin.StandInServerApplication;

/**
 * 鉴权服务的测试基类：替身服务在测试 JVM 中以空闲端口启动一次，鉴权服务的 Feign 客户端和微信接口地址都指向它。
 */
@SpringBootTest
@AutoConfigureMockMvc
abstract class StandInTest {

    /**
     * A static initialiser runs before the Spring context is created, so the port is known when
     * pointAtStandIn runs; port 0 picks a free one.
     */
    static final String STAND_IN_URL = "http://localhost:"
            + ((WebServerApplicationContext) StandInServerApplication.start("--server.port=0")).getWebServer().getPort();

    @DynamicPropertySource
    static void pointAtStandIn(DynamicPropertyRegistry registry) {
        for (String service : new String[]{"service-cache", "service-doctor", "service-hospital", "service-sysinfo", "service-user", "service-pushmsg"}) {
            registry.add("spring.cloud.discovery.client.simple.instances." + service + "[0].uri", () -> STAND_IN_URL);
        }
        // WeChat API calls go to the same server.
        registry.add("wx_api_url", () -> STAND_IN_URL);
    }

    @Autowired
    MockMvc mockMvc;

    @Autowired
    RedisClient redisClient;

    /**
     * Decodes the body as UTF-8 so the Chinese messages compare correctly.
     */
    JSONObject call(MockHttpServletRequestBuilder request) throws Exception {
        return JSON.parseObject(mockMvc.perform(request).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
    }

    JSONObject postJson(String url, Object body) throws Exception {
        return call(post(url).contentType(MediaType.APPLICATION_JSON).content(JSON.toJSONString(body)));
    }

    /**
     * 按前端的做法包装：Base64(token|时间|payload)，再把前 10 个字符移到末尾
     */
    static String clientToken(String token, String payload) {
        // The payload is appended after the token and the current time, each separated by "|".
        String encoded = Base64.getEncoder().encodeToString((token + "|" + Instant.now() + "|" + payload).getBytes(StandardCharsets.UTF_8));
        // Rotation example: an encoded "ABCDEFGHIJKLMN" becomes "KLMNABCDEFGHIJ".
        return encoded.substring(10) + encoded.substring(0, 10);
    }

    /**
     * Sends the wrapped token and the plain payload as query parameters; the server compares the
     * payload inside the token with this one.
     */
    JSONObject check(String clientToken, String payload) throws Exception {
        return call(get("/api/v1/auth/validatetoken").param("token", clientToken).param("payload", payload));
    }

    /**
     * Wraps and checks with the same payload, so any refusal comes from the token itself.
     */
    JSONObject validate(String token, String payload) throws Exception {
        return check(clientToken(token, payload), payload);
    }

    /**
     * A refusal must carry the NO_AUTH code and exactly this message.
     */
    static void assertRefused(String message, JSONObject answer) {
        assertEquals(ReturnCodeEnum.NO_AUTH.getValue(), answer.getInteger("code"));
        assertEquals(message, answer.getString("msg"));
    }
}
