package com.tormeria.auth.server.service;

import com.tormeria.auth.server.dto.LoginDTO;
import com.tormeria.auth.server.exception.LoginException;
import com.tormeria.hospital.common.vo.AdminUserVo;

/**
 * 医院后台接口
 */
public interface HospitalAuthService {

    /**
     * 登录
     * @param loginDTO
     * @return
     * @throws LoginException
     */
    AdminUserVo login(LoginDTO loginDTO) throws LoginException;
    /**
     * 登出
     */
    void logout(String viewId);

}
