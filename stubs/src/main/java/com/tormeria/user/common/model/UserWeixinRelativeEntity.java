package com.tormeria.user.common.model;

import lombok.Data;

/**
 * 替身：平台用户服务的患者与医院公众号关联实体。
 */
@Data
public class UserWeixinRelativeEntity {

    private Long id;

    private Long userId;

    private Long hospitalId;

    private String appid;

    private String openid;

    private String displayName;

    private String wxHeadImg;
}
