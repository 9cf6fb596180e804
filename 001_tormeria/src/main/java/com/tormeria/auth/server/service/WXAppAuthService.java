/*
 * A contract that turns a code passed to WXApplogin into an untyped Object result.
 */
package com.tormeria.auth.server.service;

public interface WXAppAuthService {
        Object WXApplogin(String code);
}
