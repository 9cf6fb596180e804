/*
 * Offers login and logout endpoints for the super administrator role, delegating both to
 * SuperManagerAuthService. Login reads a LoginDTO from the JSON body and returns the resulting
 * SuperAdminUserVo in a success result. A LoginException is logged and its message sent back as a
 * failure. Logout hands the viewId query parameter to the service and then reports success.
 */
package com.tormeria.auth.server.api;

import com.tormeria.auth.server.dto.LoginDTO;
import com.tormeria.auth.server.exception.LoginException;
import com.tormeria.auth.server.service.SuperManagerAuthService;
import com.tormeria.auth.server.vo.SuperAdminUserVo;
import com.tormeria.framework.api.BaseController;
import com.tormeria.framework.common.ResultInfo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "超级管理员登录接口")
@RestController
@RequestMapping("/api/v1/auth_super_manager")
public class SuperMangerAuthController extends BaseController {

    private static final Logger log = LoggerFactory.getLogger(SuperMangerAuthController.class);

    @Autowired
    private  SuperManagerAuthService superManagerAuthService;

    @ApiOperation("登录")
    @PostMapping("/login")
    public ResultInfo<SuperAdminUserVo> login(@RequestBody LoginDTO loginDTO) {
        SuperAdminUserVo superAdminUserVo = null;
        try {
            // Any exception other than LoginException is not caught here and propagates out of the
            // handler.
            superAdminUserVo = superManagerAuthService.login(loginDTO);
        } catch (LoginException e) {
            log.error(e.getMessage());
            return returnFailure(e.getMessage());
        }

        return returnSucceed(superAdminUserVo, "登录成功");
    }

    @ApiOperation("登出")
    @PostMapping("/logout")
    public ResultInfo logout(@RequestParam("viewId") String viewId) {
        // Nothing from the service call is inspected, so the reply does not show whether viewId
        // matched a session.
        superManagerAuthService.logout(viewId);
        return returnSucceed("退出成功");
    }
}
