package com.tormeria.doctor.common;

import lombok.Data;

/**
 * 替身：平台医生服务的医生注册信息实体。
 */
@Data
public class DoctorRegisterInfoEntity {

    private Long id;

    private String uuid;

    private String loginName;

    private String mobileNumber;

    private String passWord;

    private String salt;

    private Integer userType;

    /**
     * 0：暂未开通服务
     */
    private Integer status;

    private String unionId;

    private String token;
}
