/*
 * Authenticates a request from a client token and the request's own payload, and throws
 * LoginException at the first check that fails. The token is rotated and Base64-decoded, then
 * split on '|' into a JWT, a date field and an optional copy of the payload. That copy must match
 * the request payload after both are normalized and their comma-separated parts sorted. Only then
 * is the JWT checked: web hospital, super manager and web doctor accounts must be within an idle
 * timeout tracked in Redis, which is refreshed on success. Last, the JWT's UUID must equal the
 * UUID of the token stored in Redis for that account.
 */
package com.tormeria.auth.server.service.impl;

import com.tormeria.auth.server.common.AccountTypeConstant;
import com.tormeria.auth.server.common.JwtConstant;
import com.tormeria.auth.server.common.LoginConstant;
import com.tormeria.auth.server.exception.LoginException;
import com.tormeria.auth.server.service.AuthService;
import com.tormeria.auth.server.service.DoctorWebAuthService;
import com.tormeria.auth.server.service.HospitalAuthService;
import com.tormeria.auth.server.service.SuperManagerAuthService;
import com.tormeria.auth.server.utils.TokenUtils;
import com.tormeria.cache.client.RedisClient;
import com.tormeria.framework.common.ResultInfo;
import com.tormeria.framework.enums.ReturnCodeEnum;
import com.tormeria.framework.utils.SecretUtils;

import io.jsonwebtoken.Claims;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * @ClassName AuthServiceImpl
 * @Description 鉴权的实现类
 */
@Service
public class AuthServiceImpl implements AuthService {

    private static final Logger log = LoggerFactory.getLogger(AuthServiceImpl.class);

    @Value("${client_token_expire_time}")
    private Long clientTokenExpireTime;

    /**
     * Signing secret used to parse both the client JWT and the server-side JWT read back from
     * Redis.
     */
    @Value("${login_token_secret}")
    private String login_token_secret;

    /**
     * Idle limit in seconds, compared against seconds since the last recorded activity for each of
     * the three web account types.
     */
    @Value("${web_login_expire_time}")
    private Long webLoginExpireTime;

    /**
     * ZERO, ONE and TWO index the parts of the decoded client token: JWT, date field, payload.
     */
    public static final int ZERO = 0;

    public static final int ONE = 1;

    public static final int TWO = 2;

    @Autowired
    private RedisClient redisClient;

    @Autowired
    HospitalAuthService hospitalAuthService;

    @Autowired
    DoctorWebAuthService doctorWebAuthService;

    @Autowired
    SuperManagerAuthService superManagerAuthService;

    /**
     * Entry point: payload check first, then the JWT, expiry and UUID checks. An expired session
     * is logged out during this call.
     */
    @Override
    public void validateToken(String token, String payload) throws LoginException {
        log.info("开始校验：payload: " + payload);
        // A null, empty or whitespace-only token is rejected before decoding is tried.
        if(StringUtils.isBlank(token)){
            log.info("token is empty" + token);
            throw new LoginException("未登录");
        }

        // Step1: 解析clientToken
        // 01: 解析数据
        String decodeToken = decodeClientToken(token);

        // The regex escape makes '|' split literally. For example "jwt|date|a,b" gives three
        // parts. The decoded value needs at least one '|', or reading index ONE fails with an
        // array index exception rather than a LoginException.
        String[] decodeTokenArray = decodeToken.split("\\|");
        token = decodeTokenArray[ZERO];
        String clientTokenUTCDate = decodeTokenArray[ONE];
        String clientTokenPayload = "";

        // Only exactly three parts yield a payload. Two parts, or four or more (for example a
        // payload holding '|'), leave it empty, and the empty value is then compared with the
        // request payload.
        if (decodeTokenArray.length == 3) {
            clientTokenPayload = decodeTokenArray[TWO];
        } else {
            clientTokenPayload = "";
        }

        // 02: 校验业务数据
        validateClientParam(payload, clientTokenUTCDate, clientTokenPayload);

        // Step2: 验证serverToken是否合法
        validateServerToken(token);

    }

    /**
     * @Description 验证Bearer token
     */
    private void validateServerToken(String token) throws LoginException {
        // 01: 校验token格式
        if (token.indexOf(JwtConstant.JWT_PREFIX) == -1) {
            throw new LoginException("请求的签名无效");
        }

        // 02: 解码token
        Claims clientClaims = TokenUtils.parseJWT(token, login_token_secret);
        // Each claim read here must be present, because toString is called on the value that get
        // returns.
        String accountType = clientClaims.get(JwtConstant.ACCOUNT_TYPE_KEY).toString();
        String viewId = clientClaims.get(JwtConstant.UNIQUE_NAME).toString();
        String clientUuid = clientClaims.get(JwtConstant.UUID).toString();

        log.info("解密前端传递的token：view=" + viewId + ", clientUuid=" + clientUuid);

        // Step1 校验登录是否超时
        validateLoginExpire(accountType, viewId);

        // Step2：校验uuid
        // 01： 获取服务端的token
        String serverToken = getServerToken(accountType, viewId);

        // 02: 和服务端的token做uuid比对是否相同
        Claims serverClaims = TokenUtils.parseJWT(serverToken, login_token_secret);
        String serverUuid = serverClaims.get(JwtConstant.UUID).toString();

        log.info("校验登录时的UUID：前端传递给后端的UUID： " + clientUuid + ", redis中的UUID：" + serverUuid);

        // A different UUID means the stored token belongs to a later login of the same account.
        // The comparison ignores case.
        if(!clientUuid.equalsIgnoreCase(serverUuid)) {
            throw new LoginException("账号已被他人登录，请重新登录");
        }

        log.info("校验成功");
    }

    /**
     * @Description 拿到serverToken
     */
    private String getServerToken(String accountType, String viewId) throws LoginException {
        String serverToken = "";
        if (AccountTypeConstant.APP_DOCTOR.equalsIgnoreCase(accountType)) {
            ResultInfo<List<String>> resultInfo = redisClient.hmget(LoginConstant.REDIS_AUTH_LOGIN_TOKEN_KEY + viewId, new String[]{AccountTypeConstant.APP_DOCTOR});
            if (resultInfo.getCode() != ReturnCodeEnum.SUCCEED.getValue().intValue()) {
                log.info("从redis中获取token失败， message: " + resultInfo.getMsg());
                throw new LoginException("网络超时, 请登录重试");
            }
            List<String> tokenList = resultInfo.getResult();
            // An empty result list leaves serverToken as "", which the check below rejects.
            if (tokenList.size() >= 1) {
                serverToken = resultInfo.getResult().get(0);
            }
        } else if (AccountTypeConstant.WEB_DOCTOR.equalsIgnoreCase(accountType)) {
            ResultInfo<List<String>> resultInfo = redisClient.hmget(LoginConstant.REDIS_AUTH_LOGIN_TOKEN_KEY + viewId, new String[]{AccountTypeConstant.WEB_DOCTOR});
            if (resultInfo.getCode() != ReturnCodeEnum.SUCCEED.getValue().intValue()) {
                log.info("从redis中获取token失败， message: " + resultInfo.getMsg());
                throw new LoginException("网络超时, 请登录重试");
            }
            List<String> tokenList = resultInfo.getResult();
            if (tokenList.size() >= 1) {
                serverToken = resultInfo.getResult().get(0);
            }
        } else {
             ResultInfo<String> resultInfo = redisClient.get(LoginConstant.REDIS_AUTH_LOGIN_TOKEN_KEY + viewId);

            if (resultInfo.getCode() != ReturnCodeEnum.SUCCEED.getValue().intValue()) {
                log.info("从redis中获取token失败， message: " + resultInfo.getMsg());
                throw new LoginException("网络超时, 请登录重试");
            }

            serverToken = resultInfo.getResult();
        }

        log.info("server token loaded: " + (serverToken != null && !serverToken.isEmpty()));

        // A missing or empty stored token is treated as the session having been replaced or
        // cleared.
        if (serverToken == null || serverToken.isEmpty()) {
            log.info("账号被他人登录，请重新登录");
            throw new LoginException("账号已被他人登录，请重新登录");
        }

        return serverToken;
    }

    /**
     * Account types outside these three, such as app doctor, have no idle timeout and go straight
     * to the UUID check.
     */
    private void validateLoginExpire(String accountType, String viewId) throws LoginException {
        // Step0: 如果是医院端，校验登录超时
        if(AccountTypeConstant.WEB_HOSPITAL.equalsIgnoreCase(accountType)){
            validateWebHospitalLoginExpireTime(viewId);
        }

        // Step1: 如果是运营平台端，校验登录超时
        if(AccountTypeConstant.WEB_SUPER_MANAGER.equalsIgnoreCase(accountType)){
            validateWebSuperManagerLoginExpierTime(viewId);
        }

        // Step1: 如果是医生端，校验登录超时
        if(AccountTypeConstant.WEB_DOCTOR.equalsIgnoreCase(accountType)){
            validateWebDoctorLoginExpireTime(viewId);
        }
    }

    /**
     * The three expiry methods work the same way and differ only in their Redis key prefix and the
     * service used to log out.
     */
    private void validateWebDoctorLoginExpireTime(String viewId) throws LoginException {
        // Step0: 从redis拿到登录的操作的最后时间
        ResultInfo<String> resultInfo = redisClient.get(LoginConstant.REDIS_WEB_LOGIN_TIME_DOCTOR_PREFIX + viewId);
        log.info("获取用户最后一次的操作API的时间" + resultInfo.toString());

        // Only a FAILURE code throws here. Any other code falls through to reading the result.
        if (resultInfo.getCode() == ReturnCodeEnum.FAILURE.getValue().intValue()) {
            throw new LoginException(resultInfo.getMsg());
        }

        // 01：拿到登录的操作的最后时间
        String currentTimeMillis = resultInfo.getResult();

        // Step1: 当前时间和最后一次的操作API的时间做比较，如果超过过期时间，则退出登录
        log.info("校验登录是否过期：当前时间戳： " + System.currentTimeMillis() + ", redis中的时间戳：" + currentTimeMillis);

        // A null time means no activity record exists for this viewId, so the session counts as
        // logged out.
        if (currentTimeMillis == null) {
            log.info("账号被他人登录，请重新登录");
            throw new LoginException("账号被他人登录，请重新登录");
        }

        // Milliseconds are turned into whole seconds by integer division. For example, now =
        // 1,000,000 and stored = 400,000 give 600 s, which passes a limit of 1800.
        long requestTime = (System.currentTimeMillis() - Long.valueOf(currentTimeMillis)) / 1000;
        log.info("requestTime：" + requestTime + "s");

        // Expiry needs strictly more than the limit, so exactly equal still passes. On success the
        // stored time is reset to now, which makes the timeout slide with each request.
        if(requestTime > webLoginExpireTime) {
            log.info("最后一次操作API大于cookie过期时间, 默认退出登录，清除当前session和cookie");
            doctorWebAuthService.logout(viewId);
            throw new LoginException("登录已过期，请重新登录");
        }

        // Step2： 置当前时间
        redisClient.set(LoginConstant.REDIS_WEB_LOGIN_TIME_DOCTOR_PREFIX + viewId, String.valueOf(System.currentTimeMillis()));

    }

    /**
     * @Description 校验web 超级管理员的登录超时时间
     */
    private void validateWebSuperManagerLoginExpierTime(String viewId) throws LoginException {
        // Step0: 从redis拿到登录的操作的最后时间
        ResultInfo<String> resultInfo = redisClient.get(LoginConstant.REDIS_SUPER_MANAGER_LOGIN_TIME_PREFIX + viewId);
        log.info("获取用户最后一次的操作API的时间" + resultInfo.toString());

        if (resultInfo.getCode() == ReturnCodeEnum.FAILURE.getValue().intValue()) {
            throw new LoginException(resultInfo.getMsg());
        }

        // 01：拿到登录的操作的最后时间
        String currentTimeMillis = resultInfo.getResult();

        // Step1: 当前时间和最后一次的操作API的时间做比较，如果超过过期时间，则退出登录
        log.info("校验登录是否过期：当前时间戳： " + System.currentTimeMillis() + ", redis中的时间戳：" + currentTimeMillis);

        if (currentTimeMillis == null) {
            log.info("账号已被他人登录，请重新登录");
            throw new LoginException("账号被他人登录，请重新登录");
        }

        long requestTime = (System.currentTimeMillis() - Long.valueOf(currentTimeMillis)) / 1000;
        log.info("requestTime：" + requestTime + "s");

        // Same sliding check as for web doctors, but a timed-out super manager is logged out
        // through its own service.
        if(requestTime > webLoginExpireTime) {
            log.info("最后一次操作API大于cookie过期时间, 默认退出登录，清除当前session和cookie");
            superManagerAuthService.logout(viewId);
            throw new LoginException("登录已过期，请重新登录");
        }

        // Step2： 置当前时间
        redisClient.set(LoginConstant.REDIS_SUPER_MANAGER_LOGIN_TIME_PREFIX + viewId, String.valueOf(System.currentTimeMillis()));
    }

    /**
     * @Description 校验web医院端登录超时时间
     */
    private void validateWebHospitalLoginExpireTime(String viewId) throws LoginException {
        // Hospital activity times use their own key prefix, separate from the doctor and super
        // manager prefixes.
        ResultInfo<String> resultInfo = redisClient.get(LoginConstant.REDIS_WEB_LOGIN_TIME_PREFIX + viewId);
        log.info("获取用户最后一次的操作API的时间" + resultInfo.toString());

        if (resultInfo.getCode() == ReturnCodeEnum.FAILURE.getValue().intValue()) {
            throw new LoginException(resultInfo.getMsg());
        }

        // 01：拿到登录的操作的最后时间
        String currentTimeMillis = resultInfo.getResult();

        // Step1: 当前时间和最后一次的操作API的时间做比较，如果超过过期时间，则退出登录
        log.info("校验登录是否过期：当前时间戳： " + System.currentTimeMillis() + ", redis中的时间戳：" + currentTimeMillis);

        if (currentTimeMillis == null) {
            log.info("账号被他人登录，请重新登录");
            throw new LoginException("账号已被他人登录，请重新登录");
        }

        long requestTime = (System.currentTimeMillis() - Long.valueOf(currentTimeMillis)) / 1000;
        log.info("requestTime：" + requestTime + "s");

        if(requestTime > webLoginExpireTime) {
            log.info("最后一次操作API大于cookie过期时间, 默认退出登录，清除当前session和cookie");
            hospitalAuthService.logout(viewId);
            throw new LoginException("登录已过期，请重新登录");
        }

        // Step2： 置当前时间
        redisClient.set(LoginConstant.REDIS_WEB_LOGIN_TIME_PREFIX + viewId, String.valueOf(System.currentTimeMillis()));
    }


    /**
     * @Description 验证前端传递的业务数据
     */
    private void validateClientParam(String payload, String clientTokenUTCDate, String clientTokenPayload) throws LoginException {
        // The clientTokenUTCDate argument is not read in this method.
        log.info("开始校业务员数据之前: clientTokenPayload: " + clientTokenPayload + ", payload: " + payload);
        // 01：校验前，对参数进行精简化处理

        if (clientTokenPayload.contains("&")) {
            // A client payload containing '&' skips the comparison entirely, and the request is
            // accepted at this step.
            log.info("包含特殊字符未检验业务数据");
            return;
        }

        // Both sides are normalized the same way, so JSON formatting differences such as quotes
        // and braces do not matter.
        clientTokenPayload = simplifyPayload(clientTokenPayload);
        payload = simplifyPayload(payload);

        // Each side becomes a sorted, comma-joined list. For example {"b":2,"a":1} simplifies to
        // "b2,a1" and then sorts to "a1,b2", so it matches {"a":1,"b":2}.
        String[] payloadArray = payload.split(",");
        String[] clientTokenPayloadArray = clientTokenPayload.split(",");

        payload = convertArrayToStr(payloadArray);
        clientTokenPayload = convertArrayToStr(clientTokenPayloadArray);

        // 02：如果前端的参数和业务数据相同，则认为是合法
        if (!clientTokenPayload.equals(payload)) {
            log.info("clientTokenPayload: " + clientTokenPayload + ", payload: " + payload);
            throw new LoginException("请求的参数非法");
        }
    }

    /**
     * @Description 精简化处理payload
     */
    private String simplifyPayload(String payload) {
        // replaceAll treats its first argument as a regex. Braces and brackets are escaped where
        // needed, while a lone '}' or ']' already matches literally.
        payload = payload.replaceAll("\"", "");
        payload = payload.replaceAll("\\{","");
        // The pattern "\\\\" is the regex for one literal backslash, so escape characters are
        // removed.
        payload = payload.replaceAll("\\\\","");
        payload = payload.replaceAll("}","");
        payload = payload.replaceAll(":","");

        // 把list自动解析为[](数组) 此处进行去处理
        payload = payload.replaceAll("\\[","");
        payload = payload.replaceAll("]","");
        // "undefined" and "null" are removed as substrings wherever they occur, not only as whole
        // values. For example "nullable" becomes "able".
        payload = payload.replaceAll("undefined","");
        payload = payload.replaceAll("null","");
        payload = payload.replaceAll("&","");
        return payload;
    }

    /**
     * @Description 排序，将clientToken和payload中的参数拿出，进行对比
     */
    private String convertArrayToStr(String[] strArray) {
        // The array is sorted in place, and sorting uses the untrimmed strings. Trimming each
        // element afterwards keeps spaces after commas out of the joined result.
        Arrays.sort(strArray);
        StringBuilder buff = new StringBuilder();
        for (int i = 0; i < strArray.length; i++) {
            String element = strArray[i];
            element = element.trim();
            buff.append(element);
            if (i != strArray.length - 1) {
                buff.append(',');
            }
        }

        return buff.toString().trim();
    }

    // 将末尾10位移到开头后再做Base64解码
    private String decodeClientToken(String token) {
        // The token needs at least 10 characters, or substring throws. For example
        // "ABCDEFGHIJKLMNOP" gives prefix "GHIJKLMNOP" and suffix "ABCDEF", which rejoin as
        // "GHIJKLMNOPABCDEF" before decoding.
        String prefix = token.substring(token.length() - 10);
        String suffix = token.substring(0, token.length() - 10);

        String encodeToken = prefix + suffix;
        String decodeToken = SecretUtils.decodeBase64(encodeToken);

        log.info("解析ClientToken完成");

        return decodeToken;
    }
}
