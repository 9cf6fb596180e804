package com.tormeria.hospital.common.model;

import lombok.Data;

/**
 * 替身：平台医院服务的医院信息实体。
 */
@Data
public class HospitalInfoEntity {

    private Long id;

    private String hospitalName;

    /**
     * 医院模板
     */
    private Long template;
}
