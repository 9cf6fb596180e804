/*
 * Authenticates hospital admin users. The password is turned into an MD5 hex digest, and the
 * hospital service checks it together with the user name. A successful check yields a JWT carrying
 * the user's view id and hospital id. The token is stored as a plain Redis value keyed by view id,
 * and the login time goes under a second view-id key; logout deletes both keys.
 */
package com.tormeria.auth.server.service.impl;

import com.tormeria.auth.server.common.AccountTypeConstant;
import com.tormeria.auth.server.common.LoginConstant;
import com.tormeria.auth.server.dto.LoginDTO;
import com.tormeria.auth.server.exception.LoginException;
import com.tormeria.auth.server.service.HospitalAuthService;
import com.tormeria.auth.server.utils.TokenUtils;
import com.tormeria.cache.client.RedisClient;
import com.tormeria.framework.common.ResultInfo;
import com.tormeria.framework.enums.ReturnCodeEnum;
import com.tormeria.framework.utils.UuidUtils;
import com.tormeria.hospital.client.AdminUserClient;
import com.tormeria.hospital.client.HospitalInfoClient;
import com.tormeria.hospital.common.vo.AdminUserVo;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 医院端用户登录
 *
 */
@Slf4j
@Service
public class HospitalAuthServiceImpl implements HospitalAuthService {


    /**
     * Signing secret passed to createJWT for hospital-user tokens.
     */
    @Value("${login_token_secret}")
    private String loginTokenSecret;

    @Value("${client_token_expire_time}")
    private Long clientTokenExpireTime;


    @Autowired
    private RedisClient redisClient;

    @Autowired
    AdminUserClient adminUserClient;

    @Autowired
    HospitalInfoClient hospitalInfoClient;

    /**
     * A failure code from the hospital service surfaces that service's message. A null result
     * means the name and digest did not match.
     */
    @Override
    public AdminUserVo login(LoginDTO loginDTO) throws LoginException {
        String userName = loginDTO.getUserName();
        String password = loginDTO.getPassword();
        // 参数校验
        validationLoginParam(userName, password);
        // MD5 摘要
        String md5Password = DigestUtils.md5Hex(password);
        // Only the 32-character lowercase hex digest is sent, and the hospital service decides
        // whether the name and digest match.
        ResultInfo<AdminUserVo> resultInfo = adminUserClient.checkAdminUser(userName,md5Password);
        log.info("Fetch admin user info from hospital server."+resultInfo.toString());
        if(resultInfo.getCode() == ReturnCodeEnum.FAILURE.getValue()){
            throw new LoginException(resultInfo.getMsg());
        }
        if(resultInfo.getResult() == null){
            throw new LoginException(LoginConstant.USERNAME_OR_PASSWORD_INCORRECT);
        }

        AdminUserVo adminUserVo = resultInfo.getResult();
        // Status 2 blocks login here, whereas the doctor services block status 0.
        if(2 == adminUserVo.getStatus()){
            throw new LoginException("该医生/医院暂未开通对应服务");
        }
        // Unlike the doctor logins, the hospital id is passed as the second argument to createJWT.
        String token = TokenUtils.createJWT(adminUserVo.getViewId(), adminUserVo.getHospitalId(), AccountTypeConstant.WEB_HOSPITAL, UuidUtils.generateUUID(),
                loginTokenSecret, -1L);

        // The token is a plain string value rather than a hash, so each view id holds one hospital
        // token, and a later login overwrites it.
        redisClient.set(LoginConstant.REDIS_AUTH_LOGIN_TOKEN_KEY +adminUserVo.getViewId(),token);
        ResultInfo saveLoginTimeResultInfo = redisClient.set(LoginConstant.REDIS_WEB_LOGIN_TIME_PREFIX
                + adminUserVo.getViewId(), String.valueOf(System.currentTimeMillis()));

        // A failed login-time write rejects the login with a server-timeout message, after the
        // token key has already been written.
        if(saveLoginTimeResultInfo.getCode() != ReturnCodeEnum.SUCCEED.getValue()){
            log.info("保存登录时间失败： auth_web_hospital_login_time_"
                    + adminUserVo.getViewId());
            throw new LoginException("服务器超时，请重试");
        }

        adminUserClient.updateToken(adminUserVo.getId(),token);
        adminUserVo.setToken(token);
        // The password is blanked on the returned object after updateToken, which receives only
        // the id and token.
        adminUserVo.setPassword("");

        return adminUserVo;
    }

    @Override
    public void logout(String viewId) {

        // The whole token key is deleted, since hospital tokens are not split by account type.
        redisClient.del(LoginConstant.REDIS_AUTH_LOGIN_TOKEN_KEY +viewId);
        //删除登录时间
        redisClient.del(LoginConstant.REDIS_WEB_LOGIN_TIME_PREFIX
                + viewId);
    }

    /**
     * 校验参数
     * @param userName
     * @param password
     * @throws LoginException
     */
    private void validationLoginParam(String userName, String password) throws LoginException {
        // Only emptiness is checked here; whether the name is valid is settled by the hospital
        // service's match.
        if(StringUtils.isBlank(userName)){
            throw new LoginException(LoginConstant.USERNAME_NOT_EMPTY);
        }
        if(StringUtils.isBlank(password)){
            throw new LoginException(LoginConstant.PASSWORD_NOT_EMPTY);
        }
    }
}
