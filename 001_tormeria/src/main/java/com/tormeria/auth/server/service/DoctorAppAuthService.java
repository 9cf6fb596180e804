package com.tormeria.auth.server.service;

import com.tormeria.auth.server.dto.DoctorLoginDTO;
import com.tormeria.auth.server.exception.LoginException;
import com.tormeria.doctor.common.DoctorRegisterInfoEntity;

/**
 * Doctor app logins by password, phone number, verification code or unionId. All but phoneNumLogin
 * return the doctor's registration entity. Failures surface as LoginException, which logout does
 * not declare.
 */
public interface DoctorAppAuthService {

    /**
     * @Description: 登录
     * @Param: doctorLoginDTO
     */
    DoctorRegisterInfoEntity login(DoctorLoginDTO doctorLoginDTO) throws LoginException;

    /**
     * @Description: 手机号登录
     * @Param: phoneNum
     */
    void phoneNumLogin(String phoneNum) throws LoginException;

    /**
     * 登出
     */
    void logout(String uuid) ;

    /**
     * 未注册用户设置密码
     */
    void newUserSetPass(String password, Long doctorId) throws LoginException;

    /**
     * 验证码登录
     * @param phoneNumber
     * @param verifyCode
     * @return
     * @throws LoginException
     */
    DoctorRegisterInfoEntity verifyCodeLogin(String phoneNumber,String verifyCode) throws LoginException;
    /**
     * unionId登录
     * @param unionId
     * @return
     * @throws LoginException
     */
    DoctorRegisterInfoEntity loginByUnionId(String unionId) throws LoginException;


}
