/*
 * Username and password request body, which the tests also reuse for patient code login.
 */
package com.tormeria.auth.server.dto;

import lombok.Data;

/**
 * 用户名密码登录参数
 */
@Data
public class LoginDTO {

    private String userName;

    private String password;
}
