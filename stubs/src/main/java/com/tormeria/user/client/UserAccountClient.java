package com.tormeria.user.client;

import com.tormeria.framework.common.ResultInfo;
import com.tormeria.user.common.model.UserAccountEntity;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 替身：平台用户服务中患者账号的 Feign 客户端，查不到时结果为空。
 */
@FeignClient(value = "service-user", contextId = "userAccountClient")
public interface UserAccountClient {

    @GetMapping("/api/v1/user_account/get_by_mobile_number")
    ResultInfo<UserAccountEntity> getUserAccountByMobileNumber(@RequestParam("mobileNumber") String mobileNumber);

    @GetMapping("/api/v1/user_account/get")
    ResultInfo<UserAccountEntity> getUserAccount(@RequestParam("id") Long id);

    /**
     * 新增账号，返回其 id
     */
    @PostMapping("/api/v1/user_account/insert")
    ResultInfo<Integer> insertUserAccount(@RequestBody UserAccountEntity userAccountEntity);

    /**
     * 按 id 更新账号中不为空的字段
     */
    @PostMapping("/api/v1/user_account/update")
    ResultInfo updateUserAccount(@RequestBody UserAccountEntity userAccountEntity);
}
