package com.tormeria.user.client;

import com.tormeria.framework.common.ResultInfo;
import com.tormeria.user.common.model.UserWeixinRelativeEntity;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 替身：平台用户服务中患者与医院公众号关联的 Feign 客户端。
 */
@FeignClient(value = "service-user", contextId = "userWeixinRelativeClient")
public interface UserWeixinRelativeClient {

    @GetMapping("/api/v1/user_weixin_relative/get")
    ResultInfo<UserWeixinRelativeEntity> getUserWeixinRelativeByUserIdAndHospitalId(@RequestParam("userId") Long userId,
                                                                                   @RequestParam("hospitalId") Long hospitalId);

    @PostMapping("/api/v1/user_weixin_relative/insert")
    ResultInfo insertUserWeixinRelative(@RequestBody UserWeixinRelativeEntity userWeixinRelativeEntity);

    @PostMapping("/api/v1/user_weixin_relative/update")
    ResultInfo updateUserWeixinRelative(@RequestBody UserWeixinRelativeEntity userWeixinRelativeEntity);
}
