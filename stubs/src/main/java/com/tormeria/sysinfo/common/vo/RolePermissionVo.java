package com.tormeria.sysinfo.common.vo;

import java.util.List;

import lombok.Data;

/**
 * 替身：平台系统服务返回的角色权限，角色 id 为 -1 时可管理全部医院。
 */
@Data
public class RolePermissionVo {

    private Long roleId;

    private String roleName;

    private List<String> menuList;

    private List<HospitalPermissionsVo> hospitalPermissionsVoList;
}
