/*
 * Builds a non-web Spring context whose Feign clients resolve service-auth-server to a given URL
 * through simple discovery, with AuthError answering when the server cannot be reached. main
 * validates a token and then sends a phone code, and AuthClientTest reuses start for its contexts.
 */
package example;

import com.alibaba.fastjson.JSON;
import com.tormeria.auth.client.AuthClient;
import com.tormeria.auth.client.AuthUserServiceClient;
import com.tormeria.auth.client.error.AuthError;

import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Import;

/**
 * 示例：调用方如何使用本库。建一个 Spring 上下文，本库的 Feign 客户端经简单服务发现指向鉴权服务，
 * 校验命令行给出的客户端 token，并给一个手机号发验证码。
 * 参数：客户端token 手机号 [payload]；鉴权服务地址取系统属性 auth_server_url，默认 http://localhost:8100。
 */
@SpringBootApplication
@EnableFeignClients(basePackageClasses = AuthClient.class)
@Import(AuthError.class)
public class AuthClientExample {

    public static void main(String[] args) {
        // The payload defaults to an empty string when no third argument is given.
        try (ConfigurableApplicationContext context = start(System.getProperty("auth_server_url", "http://localhost:8100"))) {
            System.out.println("validateToken: " + JSON.toJSONString(
                    context.getBean(AuthClient.class).validateToken(args[0], args.length > 2 ? args[2] : "")));
            try {
                // A missing phone argument or a failed call is caught by the handler below, so the
                // validate result is still printed.
                System.out.println("sendPhoneCode: " + JSON.toJSONString(context.getBean(AuthUserServiceClient.class).sendPhoneCode(args[1])));
            } catch (RuntimeException e) {
                // AuthUserServiceClient 没有 fallback，调用失败时抛出异常
                System.out.println("sendPhoneCode 调用失败: " + e.getMessage());
            }
        }
    }

    /**
     * The caller owns the returned context and must close it.
     */
    public static ConfigurableApplicationContext start(String authServerUrl) {
        // spring.config.name makes Spring read auth-client-example config files instead of
        // application ones, Ribbon is disabled so the Spring Cloud load balancer reads the simple
        // instance, and the Hystrix timeout is 10 s.
        return new SpringApplicationBuilder(AuthClientExample.class).web(WebApplicationType.NONE).properties(
                "spring.config.name=auth-client-example",
                // 本库的客户端都叫 service-auth-server
                "spring.main.allow-bean-definition-overriding=true",
                "spring.cloud.loadbalancer.ribbon.enabled=false",
                "spring.cloud.discovery.client.simple.instances.service-auth-server[0].uri=" + authServerUrl,
                // 鉴权服务连不上时由 AuthError 回答
                "feign.hystrix.enabled=true",
                "hystrix.command.default.execution.isolation.thread.timeoutInMilliseconds=10000").run();
    }
}
