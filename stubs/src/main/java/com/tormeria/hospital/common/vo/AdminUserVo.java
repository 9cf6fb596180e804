package com.tormeria.hospital.common.vo;

import com.tormeria.hospital.common.model.AdminUserEntity;

/**
 * 替身：平台医院服务返回的医院管理员。
 */
public class AdminUserVo extends AdminUserEntity {
}
