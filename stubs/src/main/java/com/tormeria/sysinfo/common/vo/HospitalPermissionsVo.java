package com.tormeria.sysinfo.common.vo;

import lombok.Data;

/**
 * 替身：平台系统服务返回的角色可管理的医院。
 */
@Data
public class HospitalPermissionsVo {

    private Long hospitalId;
}
