/*
 * Authenticates doctors on the web with a phone-number login name and a salted password hash, then
 * issues a JWT. The token goes into the same per-uuid Redis hash the app login uses, but under the
 * web-doctor field. The login time is stored under a separate per-uuid key, and logout removes
 * both entries. A failed write of either Redis entry aborts the login with a timeout message.
 */
package com.tormeria.auth.server.service.impl;

import com.tormeria.auth.server.common.AccountTypeConstant;
import com.tormeria.auth.server.common.LoginConstant;
import com.tormeria.auth.server.dto.DoctorLoginDTO;
import com.tormeria.auth.server.exception.LoginException;
import com.tormeria.auth.server.service.DoctorWebAuthService;
import com.tormeria.auth.server.utils.PasswordUtil;
import com.tormeria.auth.server.utils.PhoneNumberUtil;
import com.tormeria.auth.server.utils.TokenUtils;
import com.tormeria.cache.client.RedisClient;
import com.tormeria.doctor.client.DoctorRegisterInfoClient;
import com.tormeria.doctor.common.DoctorRegisterInfoEntity;
import com.tormeria.framework.common.ResultInfo;
import com.tormeria.framework.enums.ReturnCodeEnum;
import com.tormeria.framework.utils.UuidUtils;

import java.util.HashMap;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 *
 * 医生端web登录
 *
 */
@Slf4j
@Service
public class DoctorWebAuthServiceImpl implements DoctorWebAuthService {


    /**
     * Signing secret passed to createJWT for web-doctor tokens.
     */
    @Value("${login_token_secret}")
    private String loginTokenSecret;

    @Value("${client_token_expire_time}")
    private Long clientTokenExpireTime;

    @Value("${web_login_expire_time}")
    private Long webLoginExpireTime;

    @Autowired
    private DoctorRegisterInfoClient doctorRegisterInfoClient;

    @Autowired
    private RedisClient redisClient;

    /**
     * The password is salted and hashed as received, with no DES decryption step before the
     * comparison with the stored hash.
     */
    @Override
    public DoctorRegisterInfoEntity login(DoctorLoginDTO doctorLoginDTO) throws LoginException {

        String doctorName = doctorLoginDTO.getDoctorName();
        String password = doctorLoginDTO.getPassword();
        // 参数校验
        validationLoginParam(doctorName, password);

        // The record is looked up by the login name parsed as a Long, as in the app login.
        ResultInfo<DoctorRegisterInfoEntity> result = doctorRegisterInfoClient.getSalt(Long.valueOf(doctorName));
        log.info("Fetch admin info from doctor server." + result.toString());
        if(result.getCode() == ReturnCodeEnum.FAILURE.getValue()){
            throw new LoginException(result.getMsg());
        }
        DoctorRegisterInfoEntity doctorRegisterInfoEntity = result.getResult();
        if(doctorRegisterInfoEntity == null){
            throw new LoginException(LoginConstant.USERNAME_OR_PASSWORD_INCORRECT);
        }
        // Status 0 blocks login before the password is checked.
        if(doctorRegisterInfoEntity.getStatus() == 0){
            throw new LoginException("该医生暂未开通对应服务");
        }
        String md5Password = PasswordUtil.MD5Salt(password, doctorRegisterInfoEntity.getSalt());
        String oldPassword = doctorRegisterInfoEntity.getPassWord();
        if (!md5Password.equals(oldPassword)) {
            throw new LoginException(LoginConstant.USERNAME_OR_PASSWORD_INCORRECT);
        }
        String token = TokenUtils.createJWT(doctorRegisterInfoEntity.getUuid(), null, AccountTypeConstant.WEB_DOCTOR, UuidUtils.generateUUID(),
                loginTokenSecret, -1L);
        log.info("doctor web login token created for: " + doctorRegisterInfoEntity.getUuid());
        Map<String,String> tokenMap = new HashMap<>();
        tokenMap.put(AccountTypeConstant.WEB_DOCTOR,token);
        // The web-doctor field sits beside any app-doctor field in the same hash. A result other
        // than success aborts the login before any login time is written.
        ResultInfo saveTokenResultInfo = redisClient.hmset(LoginConstant.REDIS_AUTH_LOGIN_TOKEN_KEY +doctorRegisterInfoEntity.getUuid(), tokenMap);
        if(saveTokenResultInfo.getCode() != ReturnCodeEnum.SUCCEED.getValue()){
            log.info("Save token failed： " + saveTokenResultInfo.toString());
            throw new LoginException("网络超时");
        }

        // The current epoch milliseconds are stored as decimal text under a key separate from the
        // token hash. If this write fails, the token already written stays in Redis while the
        // login is rejected.
        ResultInfo saveLoginTimeResultInfo = redisClient.set(LoginConstant.REDIS_WEB_LOGIN_TIME_DOCTOR_PREFIX
                + doctorRegisterInfoEntity.getUuid(), String.valueOf(System.currentTimeMillis()));
        if(saveLoginTimeResultInfo.getCode() != ReturnCodeEnum.SUCCEED.getValue()){
            log.info("Save token failed： " + saveLoginTimeResultInfo.toString());
            throw new LoginException("网络超时");
        }

        doctorRegisterInfoEntity.setToken(token);
        doctorRegisterInfoClient.updateToken(doctorRegisterInfoEntity.getId(),token);
        // Password hash and salt are blanked on the returned object only after the comparison and
        // the updateToken call, so they are not returned to the caller.
        doctorRegisterInfoEntity.setPassWord("");
        doctorRegisterInfoEntity.setSalt("");
        return doctorRegisterInfoEntity;
    }

    @Override
    public void logout(String uuid) {

        // Clears the web-doctor field and the login-time key, leaving any app-doctor token for the
        // same uuid.
        redisClient.hdel(LoginConstant.REDIS_AUTH_LOGIN_TOKEN_KEY +uuid, new String[]{AccountTypeConstant.WEB_DOCTOR});
        redisClient.del(LoginConstant.REDIS_WEB_LOGIN_TIME_DOCTOR_PREFIX + uuid);
    }

    /**
     * 校验参数
     * @param userName
     * @param password
     * @throws LoginException
     */
    private void validationLoginParam(String userName, String password) throws LoginException {
        // The else-if reports a blank name without also running the phone check on it.
        if(StringUtils.isBlank(userName)){
            throw new LoginException(LoginConstant.USERNAME_NOT_EMPTY);
        }else if (!PhoneNumberUtil.checkMobilePhone(userName)) {
            throw new LoginException(LoginConstant.LOGIN_NAME_NOT_RIGHT);
        }
        if(StringUtils.isBlank(password)){
            throw new LoginException(LoginConstant.PASSWORD_NOT_EMPTY);
        }

    }
}
