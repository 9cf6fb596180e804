package com.tormeria.doctor.client;

import com.tormeria.doctor.common.DoctorRegisterInfoEntity;
import com.tormeria.framework.common.ResultInfo;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 替身：平台医生服务中医生注册信息的 Feign 客户端，查不到时结果为空。
 */
@FeignClient(value = "service-doctor", contextId = "doctorRegisterInfoClient")
public interface DoctorRegisterInfoClient {

    /**
     * 按手机号取医生（含密码和盐）
     */
    @GetMapping("/api/v1/doctor_register_info/get_salt")
    ResultInfo<DoctorRegisterInfoEntity> getSalt(@RequestParam("mobileNumber") Long mobileNumber);

    /**
     * 按 id、uuid 或手机号中给出的一项查找医生
     */
    @GetMapping("/api/v1/doctor_register_info/check")
    ResultInfo<DoctorRegisterInfoEntity> checkDoctorInfo(@RequestParam(value = "id", required = false) Long id,
                                                         @RequestParam(value = "uuid", required = false) String uuid,
                                                         @RequestParam(value = "mobileNumber", required = false) Long mobileNumber);

    /**
     * 保存新医生，返回其 uuid
     */
    @PostMapping("/api/v1/doctor_register_info/save")
    ResultInfo<String> saveDoctorRegisterInfo(@RequestBody DoctorRegisterInfoEntity doctorRegisterInfoEntity);

    @GetMapping("/api/v1/doctor_register_info/get")
    ResultInfo<DoctorRegisterInfoEntity> getDoctorRegisterInfo(@RequestParam("id") Long id);

    /**
     * 更新医生，返回更新的条数
     */
    @PostMapping("/api/v1/doctor_register_info/update")
    ResultInfo<Integer> updateDoctorRegisterInfo(@RequestBody DoctorRegisterInfoEntity doctorRegisterInfoEntity);

    @PostMapping("/api/v1/doctor_register_info/update_token")
    ResultInfo updateToken(@RequestParam("id") Long id, @RequestParam("token") String token);

    @GetMapping("/api/v1/doctor_register_info/get_by_union_id")
    ResultInfo<DoctorRegisterInfoEntity> loginByWxUnionId(@RequestParam("unionId") String unionId);
}
