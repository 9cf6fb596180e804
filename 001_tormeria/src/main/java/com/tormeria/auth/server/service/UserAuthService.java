package com.tormeria.auth.server.service;

import com.tormeria.auth.server.dto.LoginDTO;
import com.tormeria.auth.server.dto.UserLoginDTO;
import com.tormeria.auth.server.exception.LoginException;
import com.tormeria.auth.server.vo.UserVo;

/**
 * sendPhoneCode hands the code text back to its caller. login takes a UserLoginDTO, while
 * loginWithOutWxGrant takes the shared LoginDTO and skips the WeChat grant step.
 */
public interface UserAuthService {

    /**
     * @Description: 获取手机验证码
     * @Param: phoneNum
     * @return: 验证码内容
     */
    String sendPhoneCode(String phoneNum) throws LoginException;

    /**
     * @Description: 获取微信授权链接
     * @Param: phone, verifyCode, hospitalId
     */
    String getWxGrantUrl(String phone, String verifyCode, Long hospitalId) throws LoginException;

    /**
     * 登出
     */
    void logout(String viewId);

    /**
     * 登录
     *
     * @param userLoginDTO
     * @return
     */
    UserVo login(UserLoginDTO userLoginDTO) throws LoginException;

    /**
     * 免微信授权登录
     *
     * @param loginDTO
     * @return
     */
    UserVo loginWithOutWxGrant(LoginDTO loginDTO)throws LoginException;





}
