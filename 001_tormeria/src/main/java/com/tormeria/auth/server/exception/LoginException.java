/*
 * A checked exception, with or without a message, declared by the login and token-check service
 * methods.
 */
package com.tormeria.auth.server.exception;

public class LoginException extends Exception {
    /**
     * 无参构造方法.
     */
    public LoginException() {
        super();
    }

    /**
     * 有参的构造方法.
     *
     * @param message 信息
     */
    public LoginException(String message) {
        super(message);
    }
}
