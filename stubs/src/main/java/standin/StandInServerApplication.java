package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.util.StreamUtils;

/**
 * 替身服务：代替平台的缓存、医院、系统、医生、用户、消息推送服务和微信接口，数据存在内存中，启动时读入 seed.json。
 */
@SpringBootApplication
public class StandInServerApplication {

    private static final JSONObject SEED = readSeed();

    public static void main(String[] args) {
        start(args);
    }

    public static ConfigurableApplicationContext start(String... args) {
        return new SpringApplicationBuilder(StandInServerApplication.class).properties("spring.config.name=stubs").run(args);
    }

    /**
     * 种子数据中的一组记录，可修改
     */
    static <T> List<T> seed(String name, Class<T> type) {
        return new CopyOnWriteArrayList<>(SEED.getJSONArray(name).toJavaList(type));
    }

    /**
     * 第一个符合条件的记录，没有时为空
     */
    static <T> T first(List<T> list, Predicate<T> condition) {
        return list.stream().filter(condition).findFirst().orElse(null);
    }

    /**
     * 把 source 中不为空的属性写到 target 上（按主键的选择性更新）
     */
    static void copyNonNull(Object source, Object target) {
        BeanWrapper from = new BeanWrapperImpl(source);
        BeanWrapper to = new BeanWrapperImpl(target);
        for (PropertyDescriptor property : from.getPropertyDescriptors()) {
            Object value = from.getPropertyValue(property.getName());
            if (value != null && to.isWritableProperty(property.getName())) {
                to.setPropertyValue(property.getName(), value);
            }
        }
    }

    private static JSONObject readSeed() {
        try (InputStream in = StandInServerApplication.class.getResourceAsStream("/seed.json")) {
            return JSON.parseObject(StreamUtils.copyToString(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("读取 seed.json 失败", e);
        }
    }
}
