package com.tormeria.pushmsg.client;

import com.tormeria.framework.common.ResultInfo;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 替身：平台消息推送服务（短信）的 Feign 客户端。
 */
@FeignClient(value = "service-pushmsg", contextId = "sendCommonMsgClient")
public interface SendCommonMsgClient {

    /**
     * 注册成功短信
     */
    @PostMapping("/api/v1/common_msg/register_success")
    ResultInfo registerSuccessMsg(@RequestParam("mobileNumber") String mobileNumber);

    /**
     * 验证码短信
     */
    @PostMapping("/api/v1/common_msg/register_validate_code")
    ResultInfo sendRegisterValidateCodeMsg(@RequestParam("mobileNumber") String mobileNumber, @RequestParam("code") String code);
}
