package com.tormeria.sysinfo.client;

import com.tormeria.framework.common.ResultInfo;
import com.tormeria.sysinfo.common.SuperAdminUserEntity;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 替身：平台系统服务中超级管理员的 Feign 客户端。
 */
@FeignClient(value = "service-sysinfo", contextId = "superAdminClient")
public interface SuperAdminClient {

    @GetMapping("/api/v1/super_admin/get_by_login_name")
    ResultInfo<SuperAdminUserEntity> getByloginName(@RequestParam("loginName") String loginName);

    @PostMapping("/api/v1/super_admin/save_token")
    ResultInfo saveToken(@RequestParam("loginName") String loginName, @RequestParam("token") String token);
}
