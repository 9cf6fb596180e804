/*
 * Serves end-user authentication through UserAuthService. It covers sending a phone verification
 * code, and getting a WeChat authorisation URL from the phone number, that code and a hospital id.
 * It also handles logging in with a WeChat code, logging in without a WeChat grant, and logging
 * out. Each handler except logout maps a LoginException to a failure result carrying its message
 * and otherwise wraps the service result in a success result. The WeChat login path rejects a
 * blank code before the service is reached.
 */
package com.tormeria.auth.server.api;

import com.tormeria.auth.server.common.LoginConstant;
import com.tormeria.auth.server.dto.LoginDTO;
import com.tormeria.auth.server.dto.UserLoginDTO;
import com.tormeria.auth.server.exception.LoginException;
import com.tormeria.auth.server.service.UserAuthService;
import com.tormeria.auth.server.vo.UserVo;
import com.tormeria.framework.api.BaseController;
import com.tormeria.framework.common.ResultInfo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "用户端登录认证接口")
@RestController
@RequestMapping("/api/v1/auth_user")
public class UserAuthController extends BaseController {

    private static final Logger log = LoggerFactory.getLogger(UserAuthController.class);

    @Autowired
    UserAuthService authService;


    @ApiOperation("登录")
    @PostMapping("/login_without_wx_grant")
    public ResultInfo<UserVo> loginWithoutWxGrant(@RequestBody LoginDTO loginDTO) {
        UserVo userVo =null;
        try {
            // This path takes the same LoginDTO shape as the hospital and super manager logins and
            // needs no WeChat code.
            userVo = authService.loginWithOutWxGrant(loginDTO);
        } catch (LoginException e) {
            log.error(e.getMessage());
            return returnFailure(e.getMessage());
        }

        return returnSucceed(userVo,"登录成功");
    }


    @ApiOperation("登录")
    @PostMapping("/login")
    public ResultInfo<UserVo> login(@RequestBody UserLoginDTO userLoginDTO) {
        // The whole DTO is written to the info log through its toString before any checks.
        log.info("login的参数： " + userLoginDTO.toString());

        // StringUtils.isBlank treats null, empty and whitespace-only codes alike, so a code of "
        // " ends here with WX_GRANT_FAILED and the service is never called.
        if (StringUtils.isBlank(userLoginDTO.getCode()) ) {
            log.info("微信授期的code: "+userLoginDTO.getCode());
            return returnFailure(LoginConstant.WX_GRANT_FAILED);
        }
        UserVo userVo = null;
        try {
            userVo = authService.login(userLoginDTO);
        } catch (LoginException e) {
            log.error(e.getMessage());
            return returnFailure(e.getMessage());
        }

        return returnSucceed(userVo,"登录成功");
    }


    @ApiOperation("获取微信用户授权的URL")
    @ApiImplicitParams({
            // Only mobileNumber and verifyCode are described here, while hospitalId is also a
            // required query parameter by Spring's default.
            @ApiImplicitParam(name = "mobileNumber", value = "mobileNumber", required = true, dataType = "String", paramType = "query"),
            @ApiImplicitParam(name = "verifyCode", value = "verifyCode", required = true, dataType = "String", paramType = "query")
    })
    @GetMapping("/getwxgranturl")
    public ResultInfo<String> getWxGrantUrl(@RequestParam("mobileNumber") String phone, @RequestParam("verifyCode") String verifyCode,@RequestParam("hospitalId")Long hospitalId) {
        // Starts empty, but the failure path returns before it would be sent, so a success reply
        // carries the URL the service built.
        String wxGrantUrl = "";
        try {
            wxGrantUrl = authService.getWxGrantUrl(phone, verifyCode,hospitalId);
        } catch (LoginException e) {
            log.error(e.getMessage());
            return returnFailure(e.getMessage());
        }
        return returnSucceed(wxGrantUrl, "获取微信用户授权url成功");
    }



    @ApiOperation("发送验证码")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "mobileNumber", value = "mobileNumber", required = true, dataType = "String", paramType = "query")
    })
    @GetMapping("/sendphonecode")
    public ResultInfo<String> sendPhoneCode(@RequestParam("mobileNumber") String mobileNumber) {
        String verifyCode = "";
        try {
            // The string returned by the service becomes the data of the success result.
            verifyCode = authService.sendPhoneCode(mobileNumber);
        } catch (LoginException e) {
            log.error(e.getMessage());
            return returnFailure(e.getMessage());
        }
        return returnSucceed(verifyCode, "验证码发送成功");
    }



    @ApiOperation("退出登录")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "viewId", value = "viewId", required = true, dataType = "String", paramType = "query")
    })
    @GetMapping("/logout")
    public ResultInfo logout(HttpServletRequest request, @RequestParam("viewId") String viewId) {
        // Logout is a GET here, unlike the POST logout endpoints of the other controllers, and
        // reports success once the service returns.
        authService.logout(viewId);
        return returnSucceed("退出成功");
    }


}
