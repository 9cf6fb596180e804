package com.tormeria.hospital.client;

import com.tormeria.framework.common.ResultInfo;
import com.tormeria.hospital.common.model.HospitalInfoEntity;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 替身：平台医院服务中医院信息的 Feign 客户端。
 */
@FeignClient(value = "service-hospital", contextId = "hospitalInfoClient")
public interface HospitalInfoClient {

    @GetMapping("/api/v1/hospital_info/get")
    ResultInfo<HospitalInfoEntity> getHospitalInfo(@RequestParam("id") Long id);
}
