package standin;

import com.tormeria.cache.client.RedisClient;
import com.tormeria.framework.api.BaseController;
import com.tormeria.framework.common.ResultInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.web.bind.annotation.RestController;

/**
 * 替身：平台缓存服务，在内存中保存字符串和哈希，按 set 给出的秒数过期。
 */
@RestController
public class CacheController extends BaseController implements RedisClient {

    private final Map<String, Object> values = new ConcurrentHashMap<>();

    private final Map<String, Long> expireAt = new ConcurrentHashMap<>();

    @Override
    public ResultInfo<String> get(String key) {
        return returnSucceed(read(key), "成功");
    }

    @Override
    public ResultInfo<String> set(String key, String value) {
        expireAt.remove(key);
        values.put(key, value);
        return returnSucceed("成功");
    }

    @Override
    public ResultInfo<String> set(String key, String value, long time) {
        values.put(key, value);
        expireAt.put(key, System.currentTimeMillis() + time * 1000);
        return returnSucceed("成功");
    }

    @Override
    public ResultInfo del(String key) {
        expireAt.remove(key);
        return returnSucceed(values.remove(key) == null ? 0 : 1, "成功");
    }

    @Override
    public ResultInfo<List<String>> hmget(String key, String[] fields) {
        Map<String, String> hash = hash(key);
        List<String> result = new ArrayList<>();
        for (String field : fields) {
            result.add(hash.get(field));
        }
        return returnSucceed(result, "成功");
    }

    @Override
    public ResultInfo hmset(String key, Map<String, String> map) {
        Map<String, String> hash = hash(key);
        hash.putAll(map);
        values.put(key, hash);
        return returnSucceed("成功");
    }

    @Override
    public ResultInfo hdel(String key, String[] fields) {
        Map<String, String> hash = hash(key);
        for (String field : fields) {
            hash.remove(field);
        }
        return returnSucceed("成功");
    }

    private Object read(String key) {
        Long time = expireAt.get(key);
        if (time != null && time <= System.currentTimeMillis()) {
            expireAt.remove(key);
            values.remove(key);
        }
        return values.get(key);
    }

    @SuppressWarnings("unchecked")
    private Map<String, String> hash(String key) {
        Object hash = read(key);
        return hash == null ? new ConcurrentHashMap<>() : (Map<String, String>) hash;
    }
}
