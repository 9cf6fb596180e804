/*
 * Exchanges a WeChat mini-program authorisation code for a login result by passing it to
 * WXAppAuthService. Whatever object comes back is returned as a success. No exception is caught
 * here, so any failure from the service propagates out of the handler.
 */
package com.tormeria.auth.server.api;

import com.tormeria.auth.server.service.WXAppAuthService;
import com.tormeria.framework.api.BaseController;
import com.tormeria.framework.common.ResultInfo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @description:微信小程序授权登录 controller
 */
@RestController
@RequestMapping("/api/v1/wxapp_auth")
@Api(tags = "医生微信授权登录")
public class WXAppAuthController extends BaseController {

    private static final Logger log = LoggerFactory.getLogger(WXAppAuthController.class);

    @Autowired
    private WXAppAuthService appAuthService;

    @ApiOperation("微信授权登录")
    @GetMapping("/login")
    public ResultInfo WXApplogin(@RequestParam("code")String code){
        // The result is typed as Object, so its string form is what gets logged on the next line.
        Object wxAppAuthVo = appAuthService.WXApplogin(code);
        log.info("微信授权登录"+wxAppAuthVo);
        return returnSucceed(wxAppAuthVo,"登录成功");
    }

}
