/*
 * A single-method contract that checks a token against a payload and signals failure with
 * LoginException.
 */
package com.tormeria.auth.server.service;

import com.tormeria.auth.server.exception.LoginException;

public interface AuthService {

    /**
     * @Description: 校验token
     * @Param: token, payload
     */
    void validateToken(String token, String payload) throws LoginException;
}
