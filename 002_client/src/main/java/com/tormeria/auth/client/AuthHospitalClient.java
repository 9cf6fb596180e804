/*
 * Feign interface; Spring Cloud generates a proxy that calls the service registered as
 * service-auth-server and returns its reply as ResultInfo.
 */
package com.tormeria.auth.client;

import com.tormeria.framework.common.ResultInfo;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * @Description 对接外部医院免密登陆接口
 **/
@FeignClient(value = "service-auth-server")
public interface AuthHospitalClient {

    /**
     * The token travels as a request parameter, not in the request body.
     */
    @PostMapping(value ="/api/v1/auth_hospital/validateToken")
    ResultInfo validateToken(@RequestParam("token")String token);
}
