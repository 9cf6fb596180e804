/*
 * Declares a Feign client whose methods become HTTP POST calls to the service registered as
 * "service-auth-server", with each argument sent as a named request parameter and the remote
 * ResultInfo returned. It covers sending a phone code, logging in, getting a WeChat grant link,
 * and checking a token.
 */
package com.tormeria.auth.client;

import com.tormeria.framework.common.ResultInfo;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 鉴权服务,远程调用
 */

@FeignClient("service-auth-server")
public interface AuthServiceClient {


    /**
     * 登陆
     */
    @PostMapping("/api/auth/login")
    ResultInfo login(@RequestParam("mobileNumber") String mobileNumber,
                     @RequestParam("verifyCode") String verifyCode,
                     @RequestParam("code") String code);

    /**
     * 根据手机号和验证码获取微信授权连接
     */
    @PostMapping("/api/auth/getWxGrantUrl")
    ResultInfo getWxGrantUrl( @RequestParam("mobileNumber") String mobileNumber,
                              @RequestParam("verifyCode") String verifyCode);



    /**
     * 获取验证码
     */
    @PostMapping("/api/auth/sendPhoneCode")
    ResultInfo sendPhoneCode(@RequestParam("mobileNumber") String mobileNumber);

    /**
     * The token goes as a request parameter named "token", not as a header, so the server must
     * read it from the request parameters.
     */
    @PostMapping("/api/auth/validateToken")
    ResultInfo validateToken(@RequestParam("token") String token);

}
