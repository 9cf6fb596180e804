/*
 * Exchanges a WeChat app authorization code for access credentials and copies them into a WXLogin.
 * WXLabelUtil.openAccessToken performs the exchange with a fixed app id and secret; the JSON reply
 * is parsed and its access token, openid, refresh token, expiry and unionid are returned as they
 * are.
 */
package com.tormeria.auth.server.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.auth.server.common.WxConfigConstant;
import com.tormeria.auth.server.service.WXAppAuthService;
import com.tormeria.auth.server.utils.WXLabelUtil;
import com.tormeria.auth.server.vo.WXLogin;
import com.tormeria.cache.client.RedisClient;
import com.tormeria.doctor.client.DoctorRegisterInfoClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/**
 * 微信登录功能
 */
@Service
public class WXAppAuthServiceImpl implements WXAppAuthService {

    private static final Logger log = LoggerFactory.getLogger(WXAppAuthServiceImpl.class);

    public static final int TWO_HOURS=6000;


    @Autowired
    private RestTemplate restTemplate;

    @Autowired
    private DoctorRegisterInfoClient doctorRegisterInfoClient;

    @Autowired
    private RedisClient redisClient;

    /**
     * @param code：传入用户code
     * @return
     */
    @Override
    public Object WXApplogin(String code) {
        String open_access_token = WXLabelUtil.openAccessToken(restTemplate,"YOUR_WX_APP_ID",
                "YOUR_WX_APP_SECRET",code);
        WXLogin wxLogin=new WXLogin();
        // Keys absent from the reply come back as null from the fastjson getters, so an error
        // reply yields a WXLogin with null fields rather than an exception.
        JSONObject access_tokenGetJson = JSON.parseObject(open_access_token);
        wxLogin.setAccess_token(access_tokenGetJson.getString(WxConfigConstant.ACCESS_TOKEN));
        wxLogin.setOpenid(access_tokenGetJson.getString(WxConfigConstant.OPENID));
        wxLogin.setRefreshToken(access_tokenGetJson.getString("refresh_token"));
        wxLogin.setExpires_in(access_tokenGetJson.getLong("expires_in"));
        wxLogin.setUnionId(access_tokenGetJson.getString("unionid"));
        log.info("用openid查询用户得到消息"+wxLogin);
        return wxLogin;
    }
}
