package com.tormeria.hospital.client;

import com.tormeria.framework.common.ResultInfo;
import com.tormeria.hospital.common.vo.AdminUserVo;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 替身：平台医院服务中医院管理员的 Feign 客户端。
 */
@FeignClient(value = "service-hospital", contextId = "adminUserClient")
public interface AdminUserClient {

    /**
     * 按用户名和 MD5 密码查找管理员，不匹配时结果为空
     */
    @GetMapping("/api/v1/admin_user/check")
    ResultInfo<AdminUserVo> checkAdminUser(@RequestParam("userName") String userName, @RequestParam("password") String password);

    @PostMapping("/api/v1/admin_user/update_token")
    ResultInfo updateToken(@RequestParam("id") Long id, @RequestParam("token") String token);
}
