package com.tormeria.auth.server.service.impl;

import com.tormeria.auth.server.common.AccountTypeConstant;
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

    @Override
    public DoctorRegisterInfoEntity login(DoctorLoginDTO doctorLoginDTO) throws LoginException {

        String doctorName = doctorLoginDTO.getDoctorName();
        String password = doctorLoginDTO.getPassword();
        // 参数校验
        validationLoginParam(doctorName, password);

        ResultInfo<DoctorRegisterInfoEntity> result = doctorRegisterInfoClient.getSalt(Long.valueOf(doctorName));
        log.info("Fetch admin info from doctor server." + result.toString());
        if(result.getCode() == ReturnCodeEnum.FAILURE.getValue()){
            throw new LoginException(result.getMsg());
        }
        DoctorRegisterInfoEntity doctorRegisterInfoEntity = result.getResult();
        if(doctorRegisterInfoEntity == null){
            throw new LoginException("用户名或密码错误");
        }
        if(doctorRegisterInfoEntity.getStatus() == 0){
            throw new LoginException("该医生暂未开通对应服务");
        }
        String md5Password = PasswordUtil.MD5Salt(password, doctorRegisterInfoEntity.getSalt());
        String oldPassword = doctorRegisterInfoEntity.getPassWord();
        if (!md5Password.equals(oldPassword)) {
            throw new LoginException("用户名或密码错误");
        }
        String token = TokenUtils.createJWT(doctorRegisterInfoEntity.getUuid(), null, AccountTypeConstant.WEB_DOCTOR, UuidUtils.generateUUID(),
                loginTokenSecret, -1L);
        log.info("doctor web login token created for: " + doctorRegisterInfoEntity.getUuid());
        Map<String,String> tokenMap = new HashMap<>();
        tokenMap.put(AccountTypeConstant.WEB_DOCTOR,token);
        ResultInfo saveTokenResultInfo = redisClient.hmset("auth_login_token_" +doctorRegisterInfoEntity.getUuid(), tokenMap);
        if(saveTokenResultInfo.getCode() != ReturnCodeEnum.SUCCEED.getValue()){
            log.info("Save token failed： " + saveTokenResultInfo.toString());
            throw new LoginException("网络超时");
        }

        ResultInfo saveLoginTimeResultInfo = redisClient.set("auth_web_doctor_login_time_"
                + doctorRegisterInfoEntity.getUuid(), String.valueOf(System.currentTimeMillis()));
        if(saveLoginTimeResultInfo.getCode() != ReturnCodeEnum.SUCCEED.getValue()){
            log.info("Save token failed： " + saveLoginTimeResultInfo.toString());
            throw new LoginException("网络超时");
        }

        doctorRegisterInfoEntity.setToken(token);
        doctorRegisterInfoClient.updateToken(doctorRegisterInfoEntity.getId(),token);
        doctorRegisterInfoEntity.setPassWord("");
        doctorRegisterInfoEntity.setSalt("");
        return doctorRegisterInfoEntity;
    }

    @Override
    public void logout(String uuid) {

        redisClient.hdel("auth_login_token_" +uuid, new String[]{AccountTypeConstant.WEB_DOCTOR});
        redisClient.del("auth_web_doctor_login_time_" + uuid);
    }

    /**
     * 校验参数
     * @param userName
     * @param password
     * @throws LoginException
     */
    private void validationLoginParam(String userName, String password) throws LoginException {
        if(StringUtils.isBlank(userName)){
            throw new LoginException("用户名不能为空");
        }else if (!PhoneNumberUtil.checkMobilePhone(userName)) {
            throw new LoginException("手机号格式不正确");
        }
        if(StringUtils.isBlank(password)){
            throw new LoginException("密码不能为空");
        }

    }
}
