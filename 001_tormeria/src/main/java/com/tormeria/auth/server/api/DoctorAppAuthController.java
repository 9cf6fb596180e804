/*
 * Serves the doctor mobile app's login flows by delegating each one to DoctorAppAuthService:
 * username and password login, sending and logging in with an SMS code, WeChat union id login,
 * password setup and logout. Every handler except logout catches LoginException and turns its
 * message into a failure result. Successes wrap the returned doctor entity or a fixed message
 * through the BaseController helpers. Logout returns success without inspecting anything from the
 * service.
 */
package com.tormeria.auth.server.api;

import com.tormeria.auth.server.dto.DoctorLoginDTO;
import com.tormeria.auth.server.exception.LoginException;
import com.tormeria.auth.server.service.DoctorAppAuthService;
import com.tormeria.doctor.common.DoctorRegisterInfoEntity;
import com.tormeria.framework.api.BaseController;
import com.tormeria.framework.common.ResultInfo;
import com.tormeria.framework.enums.ReturnCodeEnum;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @description:医生端APP登录认证Controller
 */

@Api(tags = "医生端APP登录认证接口")
@RestController
@RequestMapping("/api/v1/app_doctor")
public class DoctorAppAuthController extends BaseController {

    private static final Logger log = LoggerFactory.getLogger(DoctorAppAuthController.class);

    @Autowired
    DoctorAppAuthService doctorAppAuthService;

    @ApiOperation("医生用户名加密码登录")
    @PostMapping("/login")
    public ResultInfo doctorLogin(@RequestBody DoctorLoginDTO doctorLoginDTO) {
        // Initialised to null so it is definitely assigned when read after the try block; on the
        // success path it holds whatever login returned.
        DoctorRegisterInfoEntity doctorRegisterInfoEntity = null;
        try {
            doctorRegisterInfoEntity = doctorAppAuthService.login(doctorLoginDTO);
        } catch (LoginException e) {
            log.error(e.getMessage());
            return returnFailure(e.getMessage());
        }

        return returnSucceed(doctorRegisterInfoEntity,"登录成功");
    }

    // 发送手机验证码
    @ApiOperation("手机发送验证码")
    @PostMapping("/phonenum_login")
    public ResultInfo phoneNumLogin(@RequestParam("phoneNum") String phoneNum) {
        try {
            // Only the code is sent here; logging in with it goes through verifyCodeLogin, which
            // takes a phone number together with the code.
            doctorAppAuthService.phoneNumLogin(phoneNum);
        } catch (LoginException e) {
            log.error(e.getMessage());
            return returnFailure(e.getMessage());
        }
        return returnSucceed("验证码发送成功");
    }

    @ApiOperation("用户设置登录密码")
    @GetMapping("/set/passWord")
    ResultInfo newUserSetPass(@RequestParam("passWord") String passWord, @RequestParam("doctorId") Long doctorId) {

        try {
            doctorAppAuthService.newUserSetPass(passWord, doctorId);
        } catch (LoginException e) {
            log.error(e.getMessage());
            return returnFailure(e.getMessage());
        }
        // Unlike the other success paths, the data slot here carries the value of the SUCCEED
        // code, and the message is fixed.
        return returnSucceed(ReturnCodeEnum.SUCCEED.getValue(), "设置成功");
    }


    @ApiOperation("短信验证码登录")
    @GetMapping("/verifycode_login")
    public ResultInfo<DoctorRegisterInfoEntity> verifyCodeLogin(@RequestParam String phoneNum,
                                                                @RequestParam String verifyCode) {
        try {
            DoctorRegisterInfoEntity doctorRegisterInfoEntity = doctorAppAuthService.verifyCodeLogin(phoneNum, verifyCode);
            return returnSucceed(doctorRegisterInfoEntity, "登录成功");
        } catch (LoginException e) {
            // Failures here print the stack trace instead of going through the class logger, but
            // the response still carries only the exception message.
            e.printStackTrace();
            return returnFailure(e.getMessage());
        }
    }

    @ApiOperation("微信登录")
    @PostMapping("/login_by_union_id")
    public ResultInfo<DoctorRegisterInfoEntity> loginByUnionId(@RequestParam("unionId") String unionId) {
        try {
            DoctorRegisterInfoEntity doctorRegisterInfoEntity = doctorAppAuthService.loginByUnionId(unionId);
            return returnSucceed(doctorRegisterInfoEntity, "登录成功");
        } catch (LoginException e) {
            e.printStackTrace();
            return returnFailure(e.getMessage());
        }
    }

    @ApiOperation("登出")
    @PostMapping("/logout")
    public ResultInfo doctorLogout(@RequestParam("viewId") String uuid) {
        // The session identifier comes from the viewId query parameter, and success is reported
        // whenever the service returns without an unchecked exception.
        doctorAppAuthService.logout(uuid);
        return returnSucceed("退出成功");
    }


}
