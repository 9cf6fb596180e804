/*
 * Implements phone-number login for app users, with a WeChat grant step. sendPhoneCode creates the
 * account when the number is unknown, stores a random code in Redis under the account's viewId for
 * VERIFY_CODE_EXPIRE_TIME seconds and sends it by message; getWxGrantUrl, login and
 * loginWithOutWxGrant all check that code through validateLoginParam. login then exchanges the
 * WeChat authorization code for an access token and openid using the hospital's app credentials,
 * fetches and saves the WeChat profile, and issues a JWT that is kept both in Redis and on the
 * account record. logout deletes the two Redis keys that these methods write.
 */
package com.tormeria.auth.server.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.auth.server.common.AccountTypeConstant;
import com.tormeria.auth.server.common.LoginConstant;
import com.tormeria.auth.server.common.WxConfigConstant;
import com.tormeria.auth.server.dto.LoginDTO;
import com.tormeria.auth.server.dto.UserLoginDTO;
import com.tormeria.auth.server.exception.LoginException;
import com.tormeria.auth.server.service.UserAuthService;
import com.tormeria.auth.server.utils.RandomUtil;
import com.tormeria.auth.server.utils.TokenUtils;
import com.tormeria.auth.server.utils.WXLabelUtil;
import com.tormeria.auth.server.vo.UserVo;
import com.tormeria.cache.client.RedisClient;
import com.tormeria.framework.common.ResultInfo;
import com.tormeria.framework.enums.ReturnCodeEnum;
import com.tormeria.framework.utils.JsonUtils;
import com.tormeria.framework.utils.UuidUtils;
import com.tormeria.hospital.client.HospitalConfigClient;
import com.tormeria.hospital.client.HospitalInfoClient;
import com.tormeria.hospital.common.model.HospitalConfigEntity;
import com.tormeria.pushmsg.client.SendCommonMsgClient;
import com.tormeria.user.client.UserAccountClient;
import com.tormeria.user.client.UserWeixinRelativeClient;
import com.tormeria.user.common.model.UserAccountEntity;
import com.tormeria.user.common.model.UserWeixinRelativeEntity;

import java.io.UnsupportedEncodingException;

import me.chanjar.weixin.common.util.http.URIUtil;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class UserAuthServiceImpl implements UserAuthService {

    private static final Logger log= LoggerFactory.getLogger(UserAuthServiceImpl.class);

    /**
     *验证码过期时间(秒)
     * */
    public static final int VERIFY_CODE_EXPIRE_TIME=3*60;

    @Value("${client_token_expire_time}")
    private Long clientTokenExpireTime;

    /**
     * Signing secret passed to TokenUtils.createJWT for every token this class issues.
     */
    @Value("${login_token_secret}")
    private String login_token_secret;

    @Autowired
    private RestTemplate restTemplate;

    @Autowired
    private RedisClient redisClient;

    @Autowired
    private UserAccountClient userAccountClient;

    @Autowired
    UserWeixinRelativeClient userWeixinRelativeClient;

    @Autowired
    HospitalInfoClient hospitalInfoClient;

    @Autowired
    HospitalConfigClient hospitalConfigClient;

    @Autowired
    SendCommonMsgClient sendCommonMsgClient;


    /**
     * 登录接口
     * @param userLoginDTO
     * @return
     */
    @Override
    public UserVo login(UserLoginDTO userLoginDTO) throws LoginException {
        String phone=userLoginDTO.mobileNumber;
        String verifyCode=userLoginDTO.verifyCode;
        String wxCode=userLoginDTO.getCode();
        Long hospitalId=userLoginDTO.getHospitalId();
        ResultInfo resultInfo=userAccountClient.getUserAccountByMobileNumber(phone);
        log.info("fetch user info from user server"+resultInfo.toString());
        // A FAILURE code from the user service aborts with its message; any other code falls
        // through to the null check.
        if(resultInfo.getCode()==ReturnCodeEnum.FAILURE.getValue()){
            throw new LoginException(resultInfo.getMsg());
        }
        // A missing account means no code was ever requested, because sendPhoneCode is the step
        // that inserts accounts for new numbers.
        if(resultInfo.getResult()==null){
            throw new LoginException(LoginConstant.PLEASE_GET_VERIFY_CODE);
        }
        // The result arrives untyped here, so it is converted to the entity before its viewId is
        // used to look up the stored code.
        UserAccountEntity accountEntity=JsonUtils.getJsonObjectToBean(resultInfo.getResult(),UserAccountEntity.class);
        // validate user info
        validateLoginParam(phone,verifyCode,accountEntity);
        // The hospital config supplies the appId and appSecret used for the code exchange, so
        // hospitalId must belong to the app that produced wxCode.
        ResultInfo<HospitalConfigEntity> hospitalConfigResultInfo=hospitalConfigClient.getConfigByHospitalId(hospitalId);
        log.info("Fetch hospital info from hospital server. "+hospitalConfigResultInfo.toString());
        if (hospitalConfigResultInfo.getCode() == ReturnCodeEnum.FAILURE.getValue()) {
            throw new LoginException(hospitalConfigResultInfo.getMsg());
        }
        HospitalConfigEntity hospitalConfigEntity = hospitalConfigResultInfo.getResult();
        if (hospitalConfigEntity == null) {
            throw new LoginException("医院配置不存在");
        }
        JSONObject oauth2AccessTokenJsonObj=getOauth2AccessToken(hospitalConfigEntity.getAppId(),hospitalConfigEntity.getAppSecret(),wxCode,hospitalId);
        // getOauth2AccessToken throws only on transport or parse errors; a WeChat error reply
        // still parses as JSON and is recognised here by its errcode field.
        if(StringUtils.isNotBlank(oauth2AccessTokenJsonObj.getString(WxConfigConstant.ERRCODE_KEY))){
            throw new LoginException(LoginConstant.WX_GRANT_FAILED);
        }
        String accessToken=oauth2AccessTokenJsonObj.getString(WxConfigConstant.ACCESS_TOKEN);
        String openId=oauth2AccessTokenJsonObj.getString(WxConfigConstant.OPENID);
        // The returned entity carries only nickname and head image; saveUserWxInfo fills in its
        // ids when it has to insert it, and the same object then feeds createUserVo.
        UserWeixinRelativeEntity userWeixinRelativeEntity=getUserWxInfo(accessToken,openId);
        saveUserWxInfo(hospitalConfigEntity.getAppId(),hospitalId,accountEntity.getId(),openId,userWeixinRelativeEntity);
        // The JWT holds the viewId, hospitalId and account type plus a fresh UUID; -1L is passed
        // as the expiry argument to TokenUtils.
        String token = TokenUtils.createJWT(accountEntity.getViewId(), hospitalId, AccountTypeConstant.APP_USER, UuidUtils.generateUUID(), login_token_secret, -1L);
        // Stored without a TTL under one key per viewId, so a new login replaces the previous
        // token in Redis until logout deletes it.
        redisClient.set(LoginConstant.REDIS_AUTH_LOGIN_TOKEN_KEY + accountEntity.getViewId(), token);
        updateUserAccountInfo(token,accountEntity.getId());
        UserVo userVo=createUserVo(phone,hospitalId,accountEntity,userWeixinRelativeEntity,token);
        // Runs on a separate thread started after the response is built, so login returns without
        // waiting for it and any failure there never reaches the caller.
        new Thread(() -> WXLabelUtil.accessToken(restTemplate,redisClient,hospitalConfigEntity.getAppId(),hospitalConfigEntity.getAppSecret(),openId,"用户")).start();
        return userVo;
    }

    @Override
    public UserVo loginWithOutWxGrant(LoginDTO loginDTO) throws LoginException {
        String userName=loginDTO.getUserName();
        String password=loginDTO.getPassword();
        // Here userName is the mobile number, and the account must already exist.
        ResultInfo<UserAccountEntity> resultInfo=userAccountClient.getUserAccountByMobileNumber(userName);
        log.info("fetch user info from user server"+resultInfo.toString());
        if(resultInfo.getCode()==ReturnCodeEnum.FAILURE.getValue()){
            throw new LoginException(resultInfo.getMsg());
        }
        if(resultInfo.getResult()==null){
            throw new LoginException(LoginConstant.PLEASE_GET_VERIFY_CODE);
        }
        UserAccountEntity accountEntity=resultInfo.getResult();
        // password is checked as the SMS verification code stored by sendPhoneCode, so this path
        // needs the same code request as login but skips the WeChat exchange.
        validateLoginParam(userName,password,accountEntity);
        //创建token并保存至redis和数据库
        String token = TokenUtils.createJWT(accountEntity.getViewId(), 0L, AccountTypeConstant.APP_USER, UuidUtils.generateUUID(), login_token_secret, -1L);
        redisClient.set(LoginConstant.REDIS_AUTH_LOGIN_TOKEN_KEY + accountEntity.getViewId(), token);
        updateUserAccountInfo(token,accountEntity.getId());
        // Unlike login's result, no display name, head image or hospitalId is set.
        UserVo userVo = new UserVo();
        userVo.setId(accountEntity.getId());
        userVo.setToken(token);
        userVo.setMobileNumber(userName);
        userVo.setViewId(accountEntity.getViewId());
        return userVo;
    }

    /**
     * 创建返回给前端的用户信息
     * */
    private UserVo createUserVo(String phone, Long hospitalId,UserAccountEntity accountEntity,UserWeixinRelativeEntity userWeixinRelativeEntity,String token){
        // Combines the account ids, the new token and the WeChat profile fetched during login;
        // login is its only caller.
        UserVo userVo = new UserVo();
        userVo.setId(accountEntity.getId());
        userVo.setToken(token);
        userVo.setDisplayName(userWeixinRelativeEntity.getDisplayName());
        userVo.setMobileNumber(phone);
        userVo.setHospitalId(hospitalId);
        userVo.setViewId(accountEntity.getViewId());
        userVo.setWxHeadImg(userWeixinRelativeEntity.getWxHeadImg());
        return userVo;
    }

    /**
     * 更新用户信息
     * */
    private void updateUserAccountInfo(String token,Long userId){
        // Only id and token are set on the entity sent to updateUserAccount.
        UserAccountEntity userAccountEntity = new UserAccountEntity();
        userAccountEntity.setToken(token);
        userAccountEntity.setId(userId);
        userAccountClient.updateUserAccount(userAccountEntity);
    }

    /**
     * 保存用户微信关联信息
     * */
    private void saveUserWxInfo(String appId,Long hospitalId,Long userId,String openid, UserWeixinRelativeEntity userWeixinRelativeEntity) throws LoginException {
        // The relation is keyed by user and hospital: the first login at a hospital inserts it,
        // later logins at that hospital refresh it.
        ResultInfo resultInfo=userWeixinRelativeClient.getUserWeixinRelativeByUserIdAndHospitalId(userId,hospitalId);
        log.info("Fetch user weixin info by userId and hospitalId from user server." + resultInfo);
        if(resultInfo.getCode()==ReturnCodeEnum.FAILURE.getValue()){
            throw new LoginException(resultInfo.getMsg());
        }
        if(resultInfo.getResult()==null){
            // On insert the profile object from getUserWxInfo is completed with the ids and stored
            // as is.
            userWeixinRelativeEntity.setOpenid(openid);
            userWeixinRelativeEntity.setAppid(appId);
            userWeixinRelativeEntity.setUserId(userId);
            userWeixinRelativeEntity.setHospitalId(hospitalId);
            userWeixinRelativeClient.insertUserWeixinRelative(userWeixinRelativeEntity);
        }else{
            // On update the stored row keeps its own ids, and only the profile, openid and appid
            // are overwritten with the latest values.
            UserWeixinRelativeEntity userWeiXinRelative=JsonUtils.getJsonObjectToBean(resultInfo.getResult(),UserWeixinRelativeEntity.class);
            userWeiXinRelative.setWxHeadImg(userWeixinRelativeEntity.getWxHeadImg());
            userWeiXinRelative.setDisplayName(userWeixinRelativeEntity.getDisplayName());
            userWeiXinRelative.setOpenid(openid);
            userWeiXinRelative.setAppid(appId);
            userWeixinRelativeClient.updateUserWeixinRelative(userWeiXinRelative);
        }
    }
    /**
     * 通过微信授权后所得到access_token和openid获取用户信息
     * */
    private UserWeixinRelativeEntity getUserWxInfo(String accessToken,String openid) throws LoginException {
        String nickname;
        String headimgurl;
        UserWeixinRelativeEntity userWeixinRelativeEntity = new UserWeixinRelativeEntity();
        //通过access_token调用接口
        String requestUrl = "https://api.weixin.qq.com/sns/userinfo?access_token=ACCESS_TOKEN&openid=OPENID&lang=zh_CN";
        // The placeholders are the upper-cased JSON keys; String.replace is case-sensitive, so the
        // lower-case parameter names in the URL stay untouched.
        requestUrl = requestUrl.replace(WxConfigConstant.ACCESS_TOKEN.toUpperCase(), accessToken).replace(WxConfigConstant.OPENID.toUpperCase(), openid);
        String userInfoStr = restTemplate.getForObject(requestUrl, String.class);
        try {
            // Takes the body's ISO-8859-1 bytes and decodes them in WxConfigConstant.CHARSET,
            // which recovers multibyte text such as Chinese nicknames when the response was read
            // as ISO-8859-1.
            userInfoStr=new String(userInfoStr.getBytes("ISO-8859-1"), WxConfigConstant.CHARSET);
        } catch (UnsupportedEncodingException e) {
            log.error("微信授权失败："+e.getMessage());
            throw new LoginException(LoginConstant.WX_GRANT_FAILED);
        }
        JSONObject userInfo = JSON.parseObject(userInfoStr);
        log.info("Fetch weiixn user info: "+userInfo);
        // An errcode in the profile reply is reported as INVALID_TOKEN rather than as a grant
        // failure.
        if (StringUtils.isNotBlank(userInfo.getString(WxConfigConstant.ERRCODE_KEY)))
        {
            throw new LoginException(LoginConstant.INVALID_TOKEN);
        }
        nickname = userInfo.get(WxConfigConstant.NICKNAME_KEY).toString();
        headimgurl = userInfo.get(WxConfigConstant.HEADIMGURL_KEY).toString();
        userWeixinRelativeEntity.setWxHeadImg(headimgurl);
        userWeixinRelativeEntity.setDisplayName(nickname);
        return userWeixinRelativeEntity;
    }

    /**
     * 通过微信授权后所得到的code获取access_token和openid
     * */
    private JSONObject getOauth2AccessToken(String appId,String appSecret,String wxCode,Long hospitalId) throws LoginException {
        JSONObject oauth2AccessTokenJsonObj = null;
        try{
            String requestUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=APPID&secret=SECRET&code=CODE&grant_type=authorization_code";
            // Each placeholder is replaced with String.replace, which substitutes every occurrence
            // of the key in the URL.
            requestUrl = requestUrl.replace(WxConfigConstant.APPID_KEY, appId);
            requestUrl = requestUrl.replace(WxConfigConstant.APP_SECRET_KEY, appSecret);
            requestUrl = requestUrl.replace(WxConfigConstant.CODE_KEY, wxCode);
            // Any exception from the HTTP call or parsing becomes WX_GRANT_FAILED below; an error
            // reply from WeChat is returned normally for the caller to inspect.
            String oauth2AccessToken = restTemplate.getForObject(requestUrl, String.class);
            oauth2AccessTokenJsonObj = JSON.parseObject(oauth2AccessToken);
            // Only the openid is logged, not the access token.
            log.info("获取token信息： "+(oauth2AccessTokenJsonObj==null?null:oauth2AccessTokenJsonObj.getString(WxConfigConstant.OPENID)));
        }catch (Exception e){
            log.error("获取token失败："+e.getMessage());
            throw new LoginException(LoginConstant.WX_GRANT_FAILED);
        }
        return oauth2AccessTokenJsonObj;
    }

    /**
     * 验证登录参数
     * @param phone
     * @param verifyCode
     * @param user
     * @throws LoginException
     */
    private void validateLoginParam(String phone, String verifyCode,UserAccountEntity user) throws LoginException {
        // A blank phone and a blank code both produce MOBILE_NOT_RIGHT.
        if(StringUtils.isBlank(phone)){
            throw new LoginException(LoginConstant.MOBILE_NOT_RIGHT);
        }
        if(StringUtils.isBlank(verifyCode)){
            throw new LoginException(LoginConstant.MOBILE_NOT_RIGHT);
        }
        // The key uses the account's viewId, the same key sendPhoneCode writes, so user must be
        // non-null.
        ResultInfo<String> resultInfo=redisClient.get(LoginConstant.REDIS_USER_VERIFY_CODE_KEY+user.getViewId());
        log.info("Fetch verify code from redis server. "+resultInfo.toString());
        if(resultInfo.getCode()==ReturnCodeEnum.FAILURE.getValue()){
            throw new LoginException("网络超时，请重试");
        }
        String serverVerifyCode=resultInfo.getResult();
        // A missing or expired entry reads back blank and is reported as VERIFY_CODE_OVERDUE
        // rather than as a wrong code.
        if(StringUtils.isBlank(serverVerifyCode)){
            throw new LoginException(LoginConstant.VERIFY_CODE_OVERDUE);
        }
        // Comparison ignores case, and a match does not delete the stored code, so it stays valid
        // until it expires or logout removes it; this is what lets getWxGrantUrl and then login
        // check the same code.
        if(!verifyCode.equalsIgnoreCase(serverVerifyCode)){
            throw new LoginException(LoginConstant.VERIFY_INCORRECT);
        }
    }

    /**
     * 获取手机验证码
     *
     * @param phone 手机号码
     * @return 空字符串，失败时抛出LoginException
     */
    @Override
    public String sendPhoneCode(String phone) throws LoginException{
        if(StringUtils.isBlank(phone)){
            throw new LoginException(LoginConstant.MOBILE_NOT_RIGHT);
        }
        // A new code is drawn on every call, and storing it below overwrites any earlier code for
        // the account.
        String verifyCode=RandomUtil.getRandom();
        Long userId=null;
        ResultInfo userInfoResult=userAccountClient.getUserAccountByMobileNumber(phone);
        if(userInfoResult.getCode()==ReturnCodeEnum.FAILURE.getValue()){
            log.info("Fetch user info failed"+userInfoResult.toString());
            throw new LoginException(userInfoResult.getMsg());
        }
        // Unknown numbers are registered on the spot with LoginConstant.USER_TYPE, so requesting a
        // code is also how accounts are created.
        if(null==userInfoResult.getResult()){
            UserAccountEntity userAccountEntity=new UserAccountEntity();
            userAccountEntity.setUserType(LoginConstant.USER_TYPE);
            userAccountEntity.setMobileNumber(phone);
            ResultInfo<Integer> saveResultInfo=userAccountClient.insertUserAccount(userAccountEntity);
            // The insert must succeed and return the new id; a null id is treated as a failure.
            if(saveResultInfo.getCode()!=ReturnCodeEnum.SUCCEED.getValue()||saveResultInfo.getResult()==null){
                log.info("save user info failed"+userInfoResult.toString());
                throw new LoginException("网络超时，请重试");
            }
            userId=saveResultInfo.getResult().longValue();
        }else{
            UserAccountEntity userAccountEntity=JsonUtils.getJsonObjectToBean(userInfoResult.getResult(),UserAccountEntity.class);
            userId=userAccountEntity.getId();
        }
        // In both branches the account is re-read by id so the viewId for the Redis key comes from
        // the stored record; the entity built above for a new number has no viewId set.
        UserAccountEntity userAccountEntity=getUserAccountEntityById(userId);
        log.info("手机号："+phone);
        // The code is stored before it is sent, so if the send fails below, the code still sits in
        // Redis for its 180 seconds.
        ResultInfo resultInfo=redisClient.set(LoginConstant.REDIS_USER_VERIFY_CODE_KEY+userAccountEntity.getViewId(),verifyCode,VERIFY_CODE_EXPIRE_TIME);
        if(resultInfo.getCode()!=ReturnCodeEnum.SUCCEED.getValue()){
            log.info("save verify code failed to redis"+userInfoResult.toString());
            throw new LoginException("网络超时，请重试");
        }
        ResultInfo sendCodeResult= sendCommonMsgClient.sendRegisterValidateCodeMsg(phone,verifyCode);
        log.info("send verify code by push message server"+sendCodeResult.toString());
        if(sendCodeResult.getCode()==ReturnCodeEnum.FAILURE.getValue()){
            log.info("send verify code failed by push message server"+sendCodeResult.toString());
            throw new LoginException("网络超时，请重试");
        }
        // Success is signalled by returning normally; every failure throws LoginException.
        return "";
    }

    private UserAccountEntity getUserAccountEntityById(Long userId) throws LoginException {
        // A FAILURE code throws with the service message; any other result is converted to the
        // entity.
        ResultInfo userAccountResult=userAccountClient.getUserAccount(userId);
        if(userAccountResult.getCode()==ReturnCodeEnum.FAILURE.getValue()){
            log.info("Fetch user account information failed."+userAccountResult.toString());
            throw new LoginException(userAccountResult.getMsg());
        }
        return JsonUtils.getJsonObjectToBean(userAccountResult.getResult(),UserAccountEntity.class);
    }

    /**
     * 获取微信授权登录地址
     * @param phone
     * @param verifyCode
     * @param hospitalId
     * @return
     * @throws LoginException
     */
    @Override
    public String getWxGrantUrl(String phone, String verifyCode, Long hospitalId) throws LoginException {
        // Checks the same verify code as login without consuming it, so the user can return from
        // WeChat and log in with it within its lifetime.
        ResultInfo resultInfo=userAccountClient.getUserAccountByMobileNumber(phone);
        if(resultInfo.getResult()==null){
            throw new LoginException(LoginConstant.PLEASE_GET_VERIFY_CODE);
        }
        UserAccountEntity accountEntity=JsonUtils.getJsonObjectToBean(resultInfo.getResult(),UserAccountEntity.class);
        // validate user info
        validateLoginParam(phone,verifyCode,accountEntity);
        ResultInfo<HospitalConfigEntity> hospitalConfigResultInfo=hospitalConfigClient.getConfigByHospitalId(hospitalId);
        if (hospitalConfigResultInfo.getCode() == ReturnCodeEnum.FAILURE.getValue()) {
            log.info("Fetch hospital config information failed");
            throw new LoginException(hospitalConfigResultInfo.getMsg());
        }

        HospitalConfigEntity hospitalConfigEntity = hospitalConfigResultInfo.getResult();
        if (hospitalConfigEntity == null) {
            throw new LoginException("医院配置不存在");
        }
        // Builds the WeChat authorization URL from the hospital's appId, its redirect URL
        // percent-encoded as a query value, response_type=code, scope snsapi_userinfo and the
        // fixed state, ending in the #wechat_redirect fragment.
        StringBuffer redirectUrl=new StringBuffer();
        redirectUrl.append(WxConfigConstant.OAUTH_URL);
        redirectUrl.append("appid=").append(hospitalConfigEntity.getAppId());
        redirectUrl.append("&redirect_uri=").append(URIUtil.encodeURIComponent(hospitalConfigEntity.getRedirectUrl()));
        redirectUrl.append("&response_type=code");
        // snsapi_userinfo is the scope that allows getUserWxInfo to call sns/userinfo with the
        // token login later obtains.
        redirectUrl.append("&scope=snsapi_userinfo&state=123#wechat_redirect");
        return redirectUrl.toString();

    }


    @Override
    public void logout(String viewId){
        // Deletes the login token and any pending verification code for the viewId, the two keys
        // written by login and sendPhoneCode.
        redisClient.del(LoginConstant.REDIS_AUTH_LOGIN_TOKEN_KEY+viewId);
        redisClient.del(LoginConstant.REDIS_USER_VERIFY_CODE_KEY+viewId);

    }


}
