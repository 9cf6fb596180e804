/*
 * Authenticates doctors using the mobile app by three routes: a salted password check, an SMS
 * verification code, and a lookup by union id. Each route ends by issuing a JWT for the doctor's
 * uuid. Doctor records come from the doctor service client, verification codes and tokens live in
 * Redis, and SMS goes out through the push-message client. phoneNumLogin must run before
 * verifyCodeLogin, because it registers unknown numbers and stores the code under a key built from
 * the doctor's uuid, which verifyCodeLogin reads back and deletes on a match. Tokens go into a
 * per-uuid Redis hash under the app-doctor field, and logout removes that field.
 */
package com.tormeria.auth.server.service.impl;

import com.tormeria.auth.server.common.AccountTypeConstant;
import com.tormeria.auth.server.common.LoginConstant;
import com.tormeria.auth.server.dto.DoctorLoginDTO;
import com.tormeria.auth.server.exception.LoginException;
import com.tormeria.auth.server.service.DoctorAppAuthService;
import com.tormeria.auth.server.utils.DESUtil;
import com.tormeria.auth.server.utils.PasswordUtil;
import com.tormeria.auth.server.utils.PhoneNumberUtil;
import com.tormeria.auth.server.utils.RandomUtil;
import com.tormeria.auth.server.utils.TokenUtils;
import com.tormeria.cache.client.RedisClient;
import com.tormeria.doctor.client.DoctorRegisterInfoClient;
import com.tormeria.doctor.common.DoctorRegisterInfoEntity;
import com.tormeria.framework.common.ResultInfo;
import com.tormeria.framework.enums.ReturnCodeEnum;
import com.tormeria.framework.utils.UuidUtils;
import com.tormeria.pushmsg.client.SendCommonMsgClient;

import java.util.HashMap;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 *
 * 医生端app登录
 *
 */
@Slf4j
@Service
public class DoctorAppAuthServiceImpl implements DoctorAppAuthService {


    /**
     * Signing secret passed to every createJWT call in this class.
     */
    @Value("${login_token_secret}")
    private String loginTokenSecret;

    @Value("${client_token_expire_time}")
    private Long clientTokenExpireTime;

    @Autowired
    private DoctorRegisterInfoClient doctorRegisterInfoClient;

    @Autowired
    private RedisClient redisClient;

    @Autowired
    private SendCommonMsgClient sendCommonMsgClient;


    /**
     * Checks a phone-number login name and a DES-encrypted password, then issues and stores a
     * token. A failure code from the doctor service becomes a LoginException carrying that
     * service's message. A missing record and a wrong password both raise the same
     * username-or-password message.
     */
    @Override
    public DoctorRegisterInfoEntity login(DoctorLoginDTO doctorLoginDTO) throws LoginException {

        String doctorName = doctorLoginDTO.getDoctorName();
        String password = doctorLoginDTO.getPassword();
        // 参数校验
        validationLoginParam(doctorName, password);
        // The login name is parsed as a Long, so a non-numeric name makes Long.valueOf throw
        // NumberFormatException rather than LoginException.
        ResultInfo<DoctorRegisterInfoEntity> result = doctorRegisterInfoClient.getSalt(Long.valueOf(doctorName));
        log.info("Fetch doctor register information from doctor server." + result.toString());
        if(result.getCode() == ReturnCodeEnum.FAILURE.getValue()){
            throw new LoginException(result.getMsg());
        }
        DoctorRegisterInfoEntity doctorRegisterInfoEntity = result.getResult();
        if(doctorRegisterInfoEntity == null){
            throw new LoginException(LoginConstant.USERNAME_OR_PASSWORD_INCORRECT);
        }
        // Status 0 blocks login even with a correct password, and this check runs before any
        // password work.
        if(doctorRegisterInfoEntity.getStatus() == 0){
            throw new LoginException("该医生暂未开通对应服务");
        }
        //解密
        String decodePassword = DESUtil.decrypt(password);
        // The decrypted password is salted with the record's salt and hashed, then compared as a
        // string with the stored hash.
        String md5Password = PasswordUtil.MD5Salt(decodePassword, doctorRegisterInfoEntity.getSalt());
        String oldPassword = doctorRegisterInfoEntity.getPassWord();
        if (!md5Password.equals(oldPassword)) {
            throw new LoginException(LoginConstant.USERNAME_OR_PASSWORD_INCORRECT);
        }
        // Each login passes a new UUID to createJWT along with the doctor uuid and the app-doctor
        // account type.
        String token = TokenUtils.createJWT(doctorRegisterInfoEntity.getUuid(), null, AccountTypeConstant.APP_DOCTOR, UuidUtils.generateUUID(),
                loginTokenSecret, -1L);

        // The hash is keyed by uuid with one field per account type, so this write replaces only
        // the app-doctor token and leaves other fields of the same hash, such as a web-doctor
        // token, in place.
        Map<String,String> tokenMap = new HashMap<>();
        tokenMap.put(AccountTypeConstant.APP_DOCTOR,token);
        redisClient.hmset(LoginConstant.REDIS_AUTH_LOGIN_TOKEN_KEY +doctorRegisterInfoEntity.getUuid(), tokenMap);

        // The token is set on the returned entity and is also sent to the doctor service through
        // updateToken, keyed by the record id.
        doctorRegisterInfoEntity.setToken(token);
        // 更新token
        doctorRegisterInfoClient.updateToken(doctorRegisterInfoEntity.getId(),token);
        return doctorRegisterInfoEntity;
    }

    /**
     * Sends a login code by SMS, first registering the number as a new doctor if the doctor
     * service has no record for it. The code is stored in Redis before it is sent, so any code
     * that reaches the phone can be looked up by verifyCodeLogin.
     */
    @Override
    public void phoneNumLogin(String phoneNum) throws LoginException {
        if(StringUtils.isBlank(phoneNum) || !PhoneNumberUtil.checkMobilePhone(phoneNum) ){
            throw new LoginException(LoginConstant.MOBILE_NOT_RIGHT);
        }

        // Generated before the registration check, so the same code is stored and sent whichever
        // branch runs.
        String verifyCode = RandomUtil.getRandom();
        // 检查手机号是否已注册
        ResultInfo<DoctorRegisterInfoEntity> resultInfo = doctorRegisterInfoClient.checkDoctorInfo(null,null,Long.valueOf(phoneNum));
        if(resultInfo.getCode() == ReturnCodeEnum.FAILURE.getValue()){
            throw new LoginException(resultInfo.getMsg());
        }
        String uuid = "";
        // A null result with a non-failure code means the number is not registered yet.
        if(resultInfo.getResult() == null){
            DoctorRegisterInfoEntity doctorRegisterInfo = new DoctorRegisterInfoEntity();
            doctorRegisterInfo.setMobileNumber(phoneNum);
            doctorRegisterInfo.setLoginName(phoneNum);
            doctorRegisterInfo.setUserType(3);
            // New accounts get a six-character salt cut from the start of a fresh UUID string. No
            // password is set here; newUserSetPass can add one hashed with this salt.
            doctorRegisterInfo.setSalt(UuidUtils.generateUUID().substring(0, 6));
            // 未注册，自动注册并获取 uuid
            ResultInfo<String> saveResultInfo = doctorRegisterInfoClient.saveDoctorRegisterInfo(doctorRegisterInfo);
            if(saveResultInfo.getCode() == ReturnCodeEnum.FAILURE.getValue()){
                log.info("save doctor register information failed, " + saveResultInfo.toString());
                throw new LoginException("网络超时, 请重试");
            }

            // The doctor service returns the new doctor's uuid, which keys the verification code
            // below.
            uuid = saveResultInfo.getResult();
            // The registration notice goes to the phone only on this new-account branch.
            sendCommonMsgClient.registerSuccessMsg(phoneNum);
        }else{
            // 已注册
            DoctorRegisterInfoEntity doctorRegisterInfoEntity = resultInfo.getResult();
            uuid = doctorRegisterInfoEntity.getUuid();
        }

        log.info("手机号：" + phoneNum + ", 验证码已生成");
        // 保存验证码到redis
        ResultInfo<String> saveVerifyCodeResultInfo = redisClient.set(LoginConstant.REDIS_DOCTOR_VERIFY_CODE_KEY
                + uuid,verifyCode, UserAuthServiceImpl.VERIFY_CODE_EXPIRE_TIME);
        // If the Redis write fails, the SMS is never sent, so the user never receives a code that
        // has no stored match.
        if(saveVerifyCodeResultInfo.getCode() == ReturnCodeEnum.FAILURE.getValue()){
            log.info("save verify code failed to redis" + saveVerifyCodeResultInfo.toString());
            throw new LoginException("网络超时， 请重试");
        }
        // 发送验证码到对应手机
        ResultInfo sendCodeResult = sendCommonMsgClient.sendRegisterValidateCodeMsg(phoneNum, verifyCode);
        log.info("send verify code by push message server" + sendCodeResult.toString());
        if(sendCodeResult.getCode() == ReturnCodeEnum.FAILURE.getValue()){
            throw new LoginException("网络超时， 请重试");
        }
    }

    /**
     * Sets the password of a doctor looked up by id, using the salt already on the record. The
     * password arrives DES-encrypted and must be at least six characters after decryption; for
     * example "12345" is rejected and "123456" is accepted.
     */
    @Override
    public void newUserSetPass(String password, Long doctorId) throws LoginException {
        if(StringUtils.isBlank(password) || StringUtils.length(DESUtil.decrypt(password)) < 6)
            throw new LoginException(LoginConstant.PASSWORD_NOT_RIGHT);
        ResultInfo<DoctorRegisterInfoEntity> resultInfo = doctorRegisterInfoClient.getDoctorRegisterInfo(doctorId);
        if(resultInfo.getCode() == ReturnCodeEnum.FAILURE.getValue()){
            throw new LoginException(resultInfo.getMsg());
        }

        DoctorRegisterInfoEntity doctorRegister = resultInfo.getResult();
        //解密
        String decodePassword = DESUtil.decrypt(password);
        // Hashed the same way login does, so a later password login with this password produces a
        // matching hash.
        String md5Password = PasswordUtil.MD5Salt(decodePassword, doctorRegister.getSalt());
        doctorRegister.setPassWord(md5Password);
        ResultInfo<Integer> result = doctorRegisterInfoClient.updateDoctorRegisterInfo(doctorRegister);
        if(result.getCode() == ReturnCodeEnum.FAILURE.getValue()){
            throw new LoginException(result.getMsg());
        }
    }

    /**
     * Completes the code login started by phoneNumLogin. The doctor is found by phone number, and
     * the typed code is then compared with the code stored under that doctor's uuid.
     */
    @Override
    public DoctorRegisterInfoEntity verifyCodeLogin(String phoneNum,String verifyCode) throws LoginException {
        if(StringUtils.isBlank(verifyCode)){
            throw new LoginException(LoginConstant.VERIFY_NOT_EMPTY);
        }
        if(StringUtils.isBlank(phoneNum) || !PhoneNumberUtil.checkMobilePhone(phoneNum) ){
            throw new LoginException(LoginConstant.MOBILE_NOT_RIGHT);
        }

        ResultInfo<DoctorRegisterInfoEntity> result = doctorRegisterInfoClient.getSalt(Long.valueOf(phoneNum));
        if(result.getCode() == ReturnCodeEnum.FAILURE.getValue()){
            throw new LoginException(result.getMsg());
        }
        DoctorRegisterInfoEntity doctorRegisterInfoEntity = result.getResult();
        // phoneNumLogin registers unknown numbers, so a missing record means no code was ever
        // requested for this number, and the user is told to request one.
        if(doctorRegisterInfoEntity == null){
            throw new LoginException(LoginConstant.PLEASE_GET_VERIFY_CODE);
        }
        if(doctorRegisterInfoEntity.getStatus() == 0){
            throw new LoginException("该医生暂未开通对应服务");
        }

        String uuid = doctorRegisterInfoEntity.getUuid();
        ResultInfo<String> resultInfo = redisClient.get(LoginConstant.REDIS_DOCTOR_VERIFY_CODE_KEY
                +uuid);
        String code = resultInfo.getResult();
        // A missing or empty value means no code is stored for this uuid, which is reported as
        // overdue rather than incorrect.
        if(code==null || code.isEmpty()){
            throw new LoginException(LoginConstant.VERIFY_CODE_OVERDUE);
        }
        // The comparison ignores case; for example, an entered "ab12" matches a stored "AB12".
        if(verifyCode.equalsIgnoreCase(code)) {
            // The code is deleted on success so it works only once. A wrong guess leaves it stored
            // for another try.
            redisClient.del(LoginConstant.REDIS_DOCTOR_VERIFY_CODE_KEY + uuid);
            String token = TokenUtils.createJWT(uuid, null, AccountTypeConstant.APP_DOCTOR, UuidUtils.generateUUID(),
                    loginTokenSecret, -1L);
            Map<String,String> tokenMap = new HashMap<>();
            tokenMap.put(AccountTypeConstant.APP_DOCTOR,token);
            redisClient.hmset(LoginConstant.REDIS_AUTH_LOGIN_TOKEN_KEY +uuid, tokenMap);

            doctorRegisterInfoEntity.setToken(token);
            // 更新token
            doctorRegisterInfoClient.updateToken(doctorRegisterInfoEntity.getId(),token);
            return doctorRegisterInfoEntity;
        }else{
            throw new LoginException(LoginConstant.VERIFY_INCORRECT) ;
        }
    }

    /**
     * Looks up a doctor by union id and, when an enabled one is found, issues a token and stores
     * it in the app-doctor field as login does. When there is no match, it returns null instead of
     * throwing.
     */
    @Override
    public DoctorRegisterInfoEntity loginByUnionId(String unionId) throws LoginException {

        ResultInfo<DoctorRegisterInfoEntity> resultInfo = doctorRegisterInfoClient.loginByWxUnionId(unionId);
        // Any failure code is reported as a network timeout instead of the doctor service's own
        // message.
        if (resultInfo.getCode() == ReturnCodeEnum.FAILURE.getValue()){
            throw new LoginException("网络超时, 请重试");
        }

        DoctorRegisterInfoEntity registerInfoEntity = resultInfo.getResult();
        if(registerInfoEntity != null){
            if(registerInfoEntity.getStatus() == 0){
                throw new LoginException("该医生暂未开通对应服务");
            }
            String token = TokenUtils.createJWT(registerInfoEntity.getUuid(), null, AccountTypeConstant.APP_DOCTOR, UuidUtils.generateUUID(),
                    loginTokenSecret, -1L);

            Map<String,String> tokenMap = new HashMap<>();
            tokenMap.put(AccountTypeConstant.APP_DOCTOR,token);
            redisClient.hmset(LoginConstant.REDIS_AUTH_LOGIN_TOKEN_KEY +registerInfoEntity.getUuid(), tokenMap);

            registerInfoEntity.setToken(token);
        }
        return registerInfoEntity;
    }

    @Override
    public void logout(String uuid) {

        // Removes only the app-doctor field of the token hash, so a web-doctor token for the same
        // uuid stays.
        redisClient.hdel(LoginConstant.REDIS_AUTH_LOGIN_TOKEN_KEY +uuid, new String[]{AccountTypeConstant.APP_DOCTOR});
    }

    /**
     * 校验参数
     * @param userName
     * @param password
     * @throws LoginException
     */
    private void validationLoginParam(String userName, String password) throws LoginException {
        // The checks run in order, so a blank name is reported before a malformed name, and both
        // before a blank password.
        if(StringUtils.isBlank(userName)){
            throw new LoginException(LoginConstant.USERNAME_NOT_EMPTY);
        }
        if (!PhoneNumberUtil.checkMobilePhone(userName)) {
            throw new LoginException(LoginConstant.LOGIN_NAME_NOT_RIGHT);
        }
        if(StringUtils.isBlank(password)){
            throw new LoginException(LoginConstant.PASSWORD_NOT_EMPTY);
        }

    }
}
