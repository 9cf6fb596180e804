/*
 * Handles login and logout for super-manager accounts, backed by Redis and remote user, role and
 * hospital services. Login checks the input and matches an MD5 hex of the password against the
 * stored account. It then signs a JWT and records the token and login time in Redis, and also
 * passes the token to the remote user service. Next it fetches the role's permissions, stores the
 * hospital IDs they cover in Redis, and reads the display template from the first hospital. Logout
 * deletes the token and login-time keys that login wrote.
 */
package com.tormeria.auth.server.service.impl;

import com.tormeria.auth.server.common.AccountTypeConstant;
import com.tormeria.auth.server.common.LoginConstant;
import com.tormeria.auth.server.dto.LoginDTO;
import com.tormeria.auth.server.exception.LoginException;
import com.tormeria.auth.server.service.SuperManagerAuthService;
import com.tormeria.auth.server.utils.TokenUtils;
import com.tormeria.auth.server.vo.SuperAdminUserVo;
import com.tormeria.cache.client.RedisClient;
import com.tormeria.framework.common.ResultInfo;
import com.tormeria.framework.enums.ReturnCodeEnum;
import com.tormeria.framework.utils.UuidUtils;
import com.tormeria.hospital.client.HospitalInfoClient;
import com.tormeria.hospital.common.model.HospitalInfoEntity;
import com.tormeria.sysinfo.client.RoleClient;
import com.tormeria.sysinfo.client.SuperAdminClient;
import com.tormeria.sysinfo.common.SuperAdminUserEntity;
import com.tormeria.sysinfo.common.vo.HospitalPermissionsVo;
import com.tormeria.sysinfo.common.vo.RolePermissionVo;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * @className: SuperManagerAuthServiceImpl
 * @description: 负责超级管理员系统的认证服务
 */
@Service
public class SuperManagerAuthServiceImpl implements SuperManagerAuthService {

    private static final Logger log = LoggerFactory.getLogger(SuperManagerAuthServiceImpl.class);
    /**
     * Message thrown when the role-permission lookup returns any code other than SUCCEED.
     */
    public static final String NETWORK_TIME_OUT = "网络超时， 请重试";

    /**
     * Signing secret passed to TokenUtils.createJWT on every login.
     */
    @Value("${login_token_secret}")
    private String loginTokenSecret;

    @Value("${client_token_expire_time}")
    private Long clientTokenExpireTime;

    @Autowired
    private RedisClient redisClient;

    @Autowired
    private SuperAdminClient superAdminClient;

    @Autowired
    private RoleClient roleClient;

    @Autowired
    private HospitalInfoClient hospitalInfoClient;

    /**
     * 超级管理员产生token
     *
     * @param loginDTO
     * @return
     * @throws LoginException
     */
    @Override
    public SuperAdminUserVo login(LoginDTO loginDTO) throws LoginException {

        String userName = loginDTO.getUserName();
        String password = loginDTO.getPassword();
        // Runs before any hashing or remote call, so blank input fails without touching the user
        // service.
        validationLoginParam(userName, password);
        // Compared case-insensitively below, so the stored hash may be upper- or lower-case hex.
        String md5Password = DigestUtils.md5Hex(password);

        SuperAdminUserEntity superAdminUserEntity = getSuperAdminUserEntity(userName);
        // The password is checked before status, so a disabled account with a wrong password gets
        // the generic incorrect message; only status -1 is rejected here.
        if (!superAdminUserEntity.getPassword().equalsIgnoreCase(md5Password)) {
            throw new LoginException(LoginConstant.USERNAME_OR_PASSWORD_INCORRECT);
        } else if (-1 == superAdminUserEntity.getStatus()) {
            throw new LoginException("您的账户已被禁用");
        }
        String viewId = superAdminUserEntity.getViewId();
        // A fresh UUID goes into each token, so two logins by the same account yield different
        // tokens.
        String token = TokenUtils.createJWT(viewId, null, AccountTypeConstant.WEB_SUPER_MANAGER, UuidUtils.generateUUID(), loginTokenSecret, -1L);

        //1. 保存token到redis
        redisClient.set(LoginConstant.REDIS_AUTH_LOGIN_TOKEN_KEY + viewId, token);
        //2. 保存登录时间到redis
        redisClient.set(LoginConstant.REDIS_SUPER_MANAGER_LOGIN_TIME_PREFIX + viewId, String.valueOf(System.currentTimeMillis()));

        //3. 调用system服务保存token
        superAdminClient.saveToken(superAdminUserEntity.getLoginName(), token);

        RolePermissionVo rolePermissionVo = getSuperManagerRolePermission(superAdminUserEntity);

        // Needs the role data fetched just above; it always writes the hospital-permission Redis
        // key, even when there is no role.
        List<HospitalPermissionsVo> hospitalPermissionsVoList = saveSuperUserPermissionToRedis(superAdminUserEntity, rolePermissionVo);

        // The default template of 1 is kept when there is no role, the role ID is -1, or the
        // hospital list is null or empty; with hospitals [7, 12], hospital 7's template is used.
        Long template = 1l;
        if (rolePermissionVo != null && rolePermissionVo.getRoleId().longValue() != -1 && !CollectionUtils.isEmpty(hospitalPermissionsVoList)) {
            Long hospitalId = hospitalPermissionsVoList.get(0).getHospitalId();
            // Throws LoginException if the hospital service reports FAILURE, which aborts the
            // login after the Redis writes have already happened.
            HospitalInfoEntity hospitalInfoEntity = getHospitalInfo(hospitalId);
            template = hospitalInfoEntity.getTemplate();
        }
        SuperAdminUserVo superAdminUserVo = createSuperAdmin(superAdminUserEntity, rolePermissionVo, token);
        superAdminUserVo.setTemplate(template);

        return superAdminUserVo;
    }


    /**
     * 获取医院信息
     *
     * @param hospitalId
     * @return
     * @throws LoginException
     */
    private HospitalInfoEntity getHospitalInfo(Long hospitalId) throws LoginException {
        // Only the FAILURE code is treated as an error; any other code returns the result as it
        // is.
        ResultInfo<HospitalInfoEntity> resultInfo = hospitalInfoClient.getHospitalInfo(hospitalId);
        if (resultInfo.getCode() == ReturnCodeEnum.FAILURE.getValue()) {
            throw new LoginException("网络超时，请重试");
        }
        return resultInfo.getResult();
    }

    /**
     * 创建超级管理员
     *
     * @param superAdminUserEntity
     * @param rolePermissionVo
     * @param token
     * @return
     */
    private SuperAdminUserVo createSuperAdmin(SuperAdminUserEntity superAdminUserEntity, RolePermissionVo rolePermissionVo, String token) {
        SuperAdminUserVo superAdminUserVo = new SuperAdminUserVo();
        // Copies same-named properties from the entity, including the stored password hash, which
        // is why the password is blanked below.
        BeanUtils.copyProperties(superAdminUserEntity, superAdminUserVo);
        superAdminUserVo.setAccountType(AccountTypeConstant.WEB_SUPER_MANAGER);
        // With a null role the view keeps no menu list, role ID or role name from this step.
        if (rolePermissionVo != null) {
            superAdminUserVo.setMenuList(rolePermissionVo.getMenuList());
            superAdminUserVo.setRoleId(rolePermissionVo.getRoleId());
            superAdminUserVo.setRoleName(rolePermissionVo.getRoleName());
        }
        // Clears the hash copied from the entity so it is not sent back with the login response.
        superAdminUserVo.setPassword("");
        superAdminUserVo.setToken(token);
        superAdminUserVo.setViewId(superAdminUserEntity.getViewId());
        return superAdminUserVo;
    }

    /**
     * 获取超级管理员信息
     *
     * @param userName
     * @return
     * @throws LoginException
     */
    private SuperAdminUserEntity getSuperAdminUserEntity(String userName) throws LoginException {

        ResultInfo<SuperAdminUserEntity> superAdminUserEntityResultInfo = superAdminClient.getByloginName(userName);

        // On FAILURE the remote service's own message is rethrown to the caller.
        if (superAdminUserEntityResultInfo.getCode() == ReturnCodeEnum.FAILURE.getValue()) {
            log.info("Fetch super manager information from system server." + superAdminUserEntityResultInfo.toString());
            throw new LoginException(superAdminUserEntityResultInfo.getMsg());
        }
        // An unknown user gets the same message as a wrong password, so the caller cannot tell the
        // two apart.
        if (superAdminUserEntityResultInfo.getResult() == null) {
            throw new LoginException(LoginConstant.USERNAME_OR_PASSWORD_INCORRECT);
        }
        return superAdminUserEntityResultInfo.getResult();
    }

    /**
     * 获取系统管理员的权限数据
     *
     * @param superAdminUserEntity
     * @return
     * @throws LoginException
     */
    private RolePermissionVo getSuperManagerRolePermission(SuperAdminUserEntity superAdminUserEntity) throws LoginException {

        ResultInfo<RolePermissionVo> resultInfo =
                roleClient.getAllPermissionByAccountViewId(superAdminUserEntity.getViewId());

        // Stricter than the hospital lookup: any code other than SUCCEED fails the login, but a
        // successful call may still carry a null result.
        if (resultInfo.getCode() != ReturnCodeEnum.SUCCEED.getValue()) {
            log.info("Fetch super admin user role permission failed from system server. " + resultInfo.toString());
            throw new LoginException(NETWORK_TIME_OUT);
        }

        return resultInfo.getResult();
    }

    /**
     * 超级管理员的权限数据保存到redis
     *
     * @param superAdminUserEntity
     * @param rolePermissionVo
     * @return
     */
    private List<HospitalPermissionsVo> saveSuperUserPermissionToRedis(SuperAdminUserEntity superAdminUserEntity, RolePermissionVo rolePermissionVo) throws LoginException {
        // The Redis value has three forms: empty when there is no role or no hospital, "-1" when
        // the role ID is -1, and a comma-joined ID list otherwise.
        if (rolePermissionVo == null) {
            redisClient.set("auth_web_super_user_hospital_permission_" + superAdminUserEntity.getViewId(), "");
            return new ArrayList<>();
        }
        if (rolePermissionVo.getRoleId().longValue() == -1) {
            redisClient.set("auth_web_super_user_hospital_permission_" + superAdminUserEntity.getViewId(), String.valueOf(-1));
            return new ArrayList<>();
        }
        // This may be null, and it is returned as is; login checks it with
        // CollectionUtils.isEmpty, which accepts null.
        List<HospitalPermissionsVo> hospitalPermissionsVoList = rolePermissionVo.getHospitalPermissionsVoList();

        if (hospitalPermissionsVoList == null || hospitalPermissionsVoList.isEmpty()) {
            redisClient.set("auth_web_super_user_hospital_permission_" + superAdminUserEntity.getViewId(), "");
        } else {
            // Hospital IDs 3 and 15 become the strings "3" and "15", which the join below stores
            // as "3,15".
            List<String> hospitalIdList = hospitalPermissionsVoList.stream().map(hospitalPermissionsVo -> hospitalPermissionsVo.getHospitalId() + "").collect(Collectors.toList());
            String hospitalIds = String.join(",", hospitalIdList);
            redisClient.set("auth_web_super_user_hospital_permission_" + superAdminUserEntity.getViewId(), hospitalIds);
        }
        return hospitalPermissionsVoList;
    }

    @Override
    public void logout(String viewId) {
        // Removes only the two keys login sets under this viewId; the hospital-permission key is
        // left as it is.
        redisClient.del(LoginConstant.REDIS_AUTH_LOGIN_TOKEN_KEY + viewId);
        redisClient.del(LoginConstant.REDIS_SUPER_MANAGER_LOGIN_TIME_PREFIX + viewId);
    }

    /**
     * 校验登录参数
     *
     * @param userName
     * @param password
     * @throws LoginException
     */
    private void validationLoginParam(String userName, String password) throws LoginException {
        // isBlank treats null, empty and whitespace-only values as missing; the user name is
        // checked first, so it is the error reported when both are blank.
        if (StringUtils.isBlank(userName)) {
            throw new LoginException(LoginConstant.USERNAME_NOT_EMPTY);
        }
        if (StringUtils.isBlank(password)) {
            throw new LoginException(LoginConstant.PASSWORD_NOT_EMPTY);
        }
    }
}
