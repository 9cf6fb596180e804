package com.tormeria.auth.client;

import com.tormeria.auth.client.error.AuthError;
import com.tormeria.framework.common.ResultInfo;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 鉴权服务的feign client
 */
@FeignClient(value = "service-auth-server", fallbackFactory = AuthError.class)
public interface AuthClient {

    /**
     * 令牌校验
     */
    @GetMapping("/api/v1/auth/validatetoken")
    ResultInfo validateToken(@RequestParam("token") String token, @RequestParam("payload") String payload);

}
