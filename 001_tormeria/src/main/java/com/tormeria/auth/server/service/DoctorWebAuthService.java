package com.tormeria.auth.server.service;

import com.tormeria.auth.server.dto.DoctorLoginDTO;
import com.tormeria.auth.server.exception.LoginException;
import com.tormeria.doctor.common.DoctorRegisterInfoEntity;

/**
 * @Description 医生web端登录
 */
public interface DoctorWebAuthService {

    /**
     * 登录
     *
     * @param doctorLoginDTO
     * @return
     */
    DoctorRegisterInfoEntity login(DoctorLoginDTO doctorLoginDTO) throws LoginException;

    /**
     * 登出
     */
    void logout(String uuid);

}
