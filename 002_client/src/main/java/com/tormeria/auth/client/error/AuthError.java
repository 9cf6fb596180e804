/*
 * Builds the fallback for failed AuthClient calls: Feign's Hystrix support passes the failure
 * cause to create, and the returned stub turns that cause into a ResultInfo through
 * ClientErrorUtil.
 */
package com.tormeria.auth.client.error;

import com.tormeria.auth.client.AuthClient;
import com.tormeria.framework.common.ResultInfo;
import com.tormeria.framework.utils.ClientErrorUtil;

import feign.hystrix.FallbackFactory;

import org.springframework.stereotype.Component;

/**
 * 第三方接口异常处理工厂
 */
@Component
public class AuthError implements FallbackFactory<AuthClient> {

    @Override
    public AuthClient create(Throwable throwable) {
        // Each failure gets its own stub, which captures that call's throwable.
        return new AuthClient() {
            @Override
            public ResultInfo validateToken(String token, String payload) {
                return ClientErrorUtil.byError(throwable, "byh-service-auth");
            }
        };
    }
}
