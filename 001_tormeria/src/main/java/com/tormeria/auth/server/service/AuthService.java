package com.tormeria.auth.server.service;

import com.tormeria.auth.server.exception.LoginException;

/**
 * Void method, so a rejected token surfaces only as LoginException.
 */
public interface AuthService {

    /**
     * @Description: 校验token
     * @Param: accessToken, accountType
     */
    void validateToken(String accessToken, String accountType) throws LoginException;
}
