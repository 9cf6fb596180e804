/*
 * Exposes one GET endpoint that passes a token and a payload to AuthService for checking. It maps
 * the outcome onto the shared BaseController result helpers. A LoginException from the service
 * becomes a no-auth result carrying its message. A normal return becomes a success with an empty
 * message.
 */
package com.tormeria.auth.server.api;

import com.tormeria.auth.server.exception.LoginException;
import com.tormeria.auth.server.service.AuthService;
import com.tormeria.framework.api.BaseController;
import com.tormeria.framework.common.ResultInfo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "登录认证的接口")
@RequestMapping("/api/v1/auth")
@RestController
public class AuthController extends BaseController {

    private static final Logger log = LoggerFactory.getLogger(AuthController.class);

    @Autowired
    private AuthService authService;

    /**
     * Both token and payload are required query parameters by Spring's default, so a request
     * lacking either is rejected before this method runs.
     */
    @ApiOperation("验证token")
    @ApiImplicitParams({@ApiImplicitParam(name = "token", value = "token", required = true, dataType = "String", paramType = "query")
    })
    @GetMapping("/validatetoken")
    public ResultInfo validateToken(@RequestParam("token") String token, @RequestParam("payload") String payload) {
        try {
            // Success is decided only by this call not throwing LoginException.
            authService.validateToken(token,payload);
        } catch (LoginException e) {
            log.error(e.getMessage());
            return returnNoAuth(e.getMessage());
        }

        return returnSucceed("");
    }

}
