/*
 * Feign client for the service registered as service-auth-server; its one call posts a token to
 * the hospital validation endpoint and returns ResultInfo.
 */
package com.tormeria.auth.client;

import com.tormeria.framework.common.ResultInfo;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;

@FeignClient(value = "service-auth-server")
public interface HospitalAuthServiceClient {
    @PostMapping("/api/auth/hospital/validateToken")
    ResultInfo validateToken(@RequestParam("token") String token);
}
