package com.tormeria.hospital.common.model;

import lombok.Data;

/**
 * 替身：平台医院服务的医院管理员实体。
 */
@Data
public class AdminUserEntity {

    private Long id;

    private String viewId;

    private Long hospitalId;

    private String userName;

    private String password;

    /**
     * 2：暂未开通服务
     */
    private Integer status;

    private String token;
}
