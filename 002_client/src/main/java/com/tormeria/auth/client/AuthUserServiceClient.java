/*
 * Feign interface for the same registered auth service, covering mobile-number login,
 * getWxGrantUrl, sending a phone code and token validation; Spring Cloud builds a runtime proxy
 * that turns these methods into HTTP calls returning ResultInfo.
 */
package com.tormeria.auth.client;

import com.tormeria.framework.common.ResultInfo;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;

@FeignClient(value = "service-auth-server")
public interface AuthUserServiceClient {
    /**
     * Every argument, code included, is sent as a named request parameter of a POST rather than as
     * a body.
     */
    @PostMapping(value = "/api/v1/auth_user/login")
    ResultInfo login
            (@RequestParam(value = "mobileNumber") String mobileNumber,
             @RequestParam(value = "verifyCode")String verifyCode,
             @RequestParam(value = "code") String code);

    /**
     * As a GET, mobileNumber, verifyCode and hospitalId all go in the query string.
     */
    @GetMapping(value = "/api/v1/auth_user/getwxgranturl")
    ResultInfo getWxGrantUrl(@RequestParam(value = "mobileNumber") String mobileNumber,
                                    @RequestParam(value = "verifyCode")String verifyCode,
                                    @RequestParam(value = "hospitalId") Long hospitalId);

    @GetMapping(value = "/api/v1/auth_user/sendphonecode")
    ResultInfo sendPhoneCode(@RequestParam(value = "mobileNumber") String mobileNumber);

    /**
     * This path sits under /api/v1/auth rather than auth_user, and payload is sent alongside the
     * token.
     */
    @GetMapping(value = "/api/v1/auth/validatetoken")
    ResultInfo validateToken(@RequestParam(value = "token") String token,@RequestParam(value = "payload") String payload);


}
