/*
 * Gives the application one RestTemplate whose interceptor rewrites every outgoing request URI
 * before it is sent, so no call site has to choose the host itself.
 */
package com.tormeria.auth.server.config;

import java.net.URI;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.client.support.HttpRequestWrapper;
import org.springframework.web.client.RestTemplate;

/**
 * Registers one shared RestTemplate bean for injection; calls to WeChat's API go to the address
 * that wx_api_url names.
 */
@Configuration
public class CommonConfig {

    private static final String WX_API_URL = "https://api.weixin.qq.com";

    @Value("${wx_api_url:" + WX_API_URL + "}")
    private String wxApiUrl;

    @Bean
    public RestTemplate getRestTemplate() {
        RestTemplate restTemplate = new RestTemplate();
        // The anonymous wrapper overrides only getURI, so the method, headers and body pass
        // through unchanged.
        restTemplate.getInterceptors().add((request, body, execution) -> execution.execute(new HttpRequestWrapper(request) {
            @Override
            public URI getURI() {
                return URI.create(super.getURI().toString().replace(WX_API_URL, wxApiUrl));
            }
        }, body));
        return restTemplate;
    }
}
