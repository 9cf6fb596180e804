package com.tormeria.hospital.common.model;

import lombok.Data;

/**
 * 替身：平台医院服务的医院公众号配置实体。
 */
@Data
public class HospitalConfigEntity {

    private Long hospitalId;

    private String appId;

    private String appSecret;

    /**
     * 微信授权后的回调地址
     */
    private String redirectUrl;
}
