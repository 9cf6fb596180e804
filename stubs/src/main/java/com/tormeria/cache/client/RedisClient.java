package com.tormeria.cache.client;

import com.tormeria.framework.common.ResultInfo;

import java.util.List;
import java.util.Map;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 替身：平台缓存服务的 Feign 客户端（字符串与哈希，时间单位为秒）。
 */
@FeignClient(value = "service-cache", contextId = "redisClient")
public interface RedisClient {

    @GetMapping("/api/v1/redis/get")
    ResultInfo<String> get(@RequestParam("key") String key);

    @PostMapping("/api/v1/redis/set")
    ResultInfo<String> set(@RequestParam("key") String key, @RequestParam("value") String value);

    @PostMapping("/api/v1/redis/set_expire")
    ResultInfo<String> set(@RequestParam("key") String key, @RequestParam("value") String value, @RequestParam("time") long time);

    @PostMapping("/api/v1/redis/del")
    ResultInfo del(@RequestParam("key") String key);

    @GetMapping("/api/v1/redis/hmget")
    ResultInfo<List<String>> hmget(@RequestParam("key") String key, @RequestParam("fields") String[] fields);

    @PostMapping("/api/v1/redis/hmset")
    ResultInfo hmset(@RequestParam("key") String key, @RequestBody Map<String, String> map);

    @PostMapping("/api/v1/redis/hdel")
    ResultInfo hdel(@RequestParam("key") String key, @RequestParam("fields") String[] fields);
}
