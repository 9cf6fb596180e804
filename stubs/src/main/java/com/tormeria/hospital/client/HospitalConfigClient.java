package com.tormeria.hospital.client;

import com.tormeria.framework.common.ResultInfo;
import com.tormeria.hospital.common.model.HospitalConfigEntity;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 替身：平台医院服务中医院公众号配置的 Feign 客户端。
 */
@FeignClient(value = "service-hospital", contextId = "hospitalConfigClient")
public interface HospitalConfigClient {

    @GetMapping("/api/v1/hospital_config/get_by_hospital_id")
    ResultInfo<HospitalConfigEntity> getConfigByHospitalId(@RequestParam("hospitalId") Long hospitalId);
}
