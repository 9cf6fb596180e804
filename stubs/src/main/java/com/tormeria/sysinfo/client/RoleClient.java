package com.tormeria.sysinfo.client;

import com.tormeria.framework.common.ResultInfo;
import com.tormeria.sysinfo.common.vo.RolePermissionVo;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 替身：平台系统服务中角色权限的 Feign 客户端。
 */
@FeignClient(value = "service-sysinfo", contextId = "roleClient")
public interface RoleClient {

    /**
     * 账号的角色、菜单和可管理的医院
     */
    @GetMapping("/api/v1/role/all_permission")
    ResultInfo<RolePermissionVo> getAllPermissionByAccountViewId(@RequestParam("viewId") String viewId);
}
