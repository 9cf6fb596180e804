package com.tormeria.auth.server.service;

import com.tormeria.auth.server.dto.LoginDTO;
import com.tormeria.auth.server.exception.LoginException;
import com.tormeria.auth.server.vo.SuperAdminUserVo;

/**
 * 超级管理员接口
 */
public interface SuperManagerAuthService {

    /**
     * 登录
     * @param loginDTO
     * @return
     * @throws LoginException
     */
    SuperAdminUserVo login(LoginDTO loginDTO) throws LoginException;
    /**
     * 登出
     */
    void logout(String viewId);

}
