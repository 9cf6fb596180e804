/*
 * Handles doctor login and logout for the web client by forwarding both to DoctorWebAuthService.
 * Login builds the success result inside the try block, so a LoginException skips it. The
 * exception is logged and its message is returned as a failure result. Logout forwards the viewId
 * query parameter as the session key and answers with a success message once the service returns.
 */
package com.tormeria.auth.server.api;

import com.tormeria.auth.server.dto.DoctorLoginDTO;
import com.tormeria.auth.server.exception.LoginException;
import com.tormeria.auth.server.service.DoctorWebAuthService;
import com.tormeria.doctor.common.DoctorRegisterInfoEntity;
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

/**
 * @description:医生WEB端登录认证Controller
 */

@Api(tags = "医生WEB端登录认证接口")
@RestController
@RequestMapping("/api/v1/web_doctor")
public class DoctorWebAuthController extends BaseController {

    private static final Logger log = LoggerFactory.getLogger(DoctorWebAuthController.class);

    @Autowired
    DoctorWebAuthService doctorWebAuthService;

    @ApiOperation("医生用户名密码登录")
    @PostMapping("/login")
    public ResultInfo<DoctorRegisterInfoEntity> doctorLogin(@RequestBody DoctorLoginDTO doctorLoginDTO) {
        try {
            // The doctor entity returned by the service becomes the data of the success result.
            DoctorRegisterInfoEntity registerInfoEntity = doctorWebAuthService.login(doctorLoginDTO);
            return returnSucceed(registerInfoEntity, "登录成功");
        } catch (LoginException e) {
            log.error(e.getMessage());
            return returnFailure(e.getMessage());
        }
    }

    @ApiOperation("登出")
    @PostMapping("/logout")
    public ResultInfo doctorLogout(@RequestParam("viewId") String uuid) {
        // The request parameter is named viewId but bound to uuid; the value goes straight to the
        // service.
        doctorWebAuthService.logout(uuid);
        return returnSucceed("退出成功");
    }
}
