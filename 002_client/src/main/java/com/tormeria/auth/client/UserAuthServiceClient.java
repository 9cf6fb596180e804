/*
 * Feign client for the user endpoints of service-auth-server; each method posts its arguments as
 * named request parameters and hands back the server's ResultInfo.
 */
package com.tormeria.auth.client;

import com.tormeria.framework.common.ResultInfo;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;

@FeignClient(value = "service-auth-server")
public interface UserAuthServiceClient {

    /**
     * All three values are sent as request parameters, not as a JSON body.
     */
    @PostMapping("/api/auth/user/login")
    ResultInfo login(
            @RequestParam("mobileNumber") String mobileNumber,
            @RequestParam("verifyCode") String verifyCode,
            @RequestParam("code") String code
    );

    /**
     * Takes the same phone and verifyCode pair as login, but without the code parameter.
     */
    @PostMapping("/api/auth/user/getWxGrantUrl")
    ResultInfo getWxGrantUrl(@RequestParam("mobileNumber") String mobileNumber,
                      @RequestParam("verifyCode") String verifyCode);

    @PostMapping("/api/auth/user/sendPhoneCode")
    ResultInfo sendPhoneCode(@RequestParam("mobileNumber") String mobileNumber);

    /**
     * 身份认证
     */
    @PostMapping("/api/auth/user/validateToken")
    ResultInfo validateToken(@RequestParam("token") String token);
}
