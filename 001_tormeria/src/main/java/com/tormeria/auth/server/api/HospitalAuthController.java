/*
 * Provides hospital-side login and logout endpoints backed by HospitalAuthService. Login reads a
 * LoginDTO from the JSON body and places the AdminUserVo returned by the service in a success
 * result. A LoginException is logged and its message returned as a failure. Logout passes viewId
 * to the service and returns a fixed success message.
 */
package com.tormeria.auth.server.api;

import com.tormeria.auth.server.dto.LoginDTO;
import com.tormeria.auth.server.exception.LoginException;
import com.tormeria.auth.server.service.HospitalAuthService;
import com.tormeria.framework.api.BaseController;
import com.tormeria.framework.common.ResultInfo;
import com.tormeria.hospital.common.model.AdminUserEntity;
import com.tormeria.hospital.common.vo.AdminUserVo;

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

@Api(tags = "医院端登录认证接口")
@RestController
@RequestMapping("/api/v1/auth_hospital")
public class HospitalAuthController extends BaseController {

    private static final Logger log = LoggerFactory.getLogger(HospitalAuthController.class);

    @Autowired
    HospitalAuthService hospitalAuthService;

    @ApiOperation("登录")
    @PostMapping("/login")
    public ResultInfo<AdminUserEntity> login(@RequestBody LoginDTO loginDTO) {
        // Declared before the try so the success return after the catch block can read it; it
        // stays null only on the failure path, which returns early.
        AdminUserVo adminUserVo = null;
        try {
            adminUserVo = hospitalAuthService.login(loginDTO);
        } catch (LoginException e) {
            log.error(e.getMessage());
            return returnFailure(e.getMessage());
        }

        return returnSucceed(adminUserVo, "登录成功");
    }

    @ApiOperation("登出")
    @PostMapping("/logout")
    public ResultInfo logout(@RequestParam("viewId") String viewId) {
        hospitalAuthService.logout(viewId);
        return returnSucceed("退出成功");
    }
}
