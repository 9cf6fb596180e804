/*
 * Boots the Spring application for the authentication service, scanning components from this
 * package, enabling Feign client interfaces and registering with service discovery.
 */
package com.tormeria;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.client.discovery.EnableDiscoveryClient;
import org.springframework.cloud.openfeign.EnableFeignClients;

/**
 * @description:  鉴权服务启动类
 */


@SpringBootApplication
@EnableFeignClients
@EnableDiscoveryClient
public class ServiceAuthServerApplication {

    public static void main(String[] args) {
        SpringApplication.run(ServiceAuthServerApplication.class,args);
    }
}
