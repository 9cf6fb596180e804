/*
 * Imitates the WeChat web-authorization and official-account endpoints in memory: each new code
 * exchange creates a user whose tag set the tag endpoints read and update, and tokens from
 * /cgi-bin/token unlock those endpoints.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.framework.utils.UuidUtils;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 替身：微信接口（网页授权、用户信息、公众号用户标签）。每个授权 code 只能换一次，换出一个新的微信用户；
 * 标签存在内存中，种子数据中有标签“用户”。像微信一样以 text/plain（不带字符集）回答 UTF-8 字节。
 */
@RestController
public class WeixinController {

    private static final Logger log = LoggerFactory.getLogger(WeixinController.class);

    private final Set<String> usedCodes = ConcurrentHashMap.newKeySet();

    /**
     * 网页授权的 access_token -> openid
     */
    private final Map<String, String> oauthTokens = new ConcurrentHashMap<>();

    /**
     * 公众号接口的 access_token
     */
    private final Set<String> appTokens = ConcurrentHashMap.newKeySet();

    private final Map<Long, String> tags = StandInServerApplication.seed("wxTags", JSONObject.class).stream()
            .collect(Collectors.toMap(tag -> tag.getLong("id"), tag -> tag.getString("name")));

    /**
     * 授权过的微信用户 openid -> 其标签 id
     */
    private final Map<String, Set<Long>> userTags = new ConcurrentHashMap<>();

    @GetMapping("/sns/oauth2/access_token")
    public ResponseEntity<byte[]> oauth2AccessToken(@RequestParam("appid") String appid, @RequestParam("code") String code) {
        if (!usedCodes.add(appid + ":" + code)) {
            return answer(error(40163, "code been used"));
        }
        String openid = "o" + UuidUtils.generateUUID().substring(5);
        String accessToken = UuidUtils.generateUUID();
        oauthTokens.put(accessToken, openid);
        userTags.put(openid, ConcurrentHashMap.newKeySet());
        return answer(new JSONObject().fluentPut("access_token", accessToken).fluentPut("expires_in", 7200)
                .fluentPut("refresh_token", UuidUtils.generateUUID()).fluentPut("openid", openid).fluentPut("scope", "snsapi_userinfo")
                .fluentPut("unionid", "u" + openid.substring(1)));
    }

    @GetMapping("/sns/userinfo")
    public ResponseEntity<byte[]> userInfo(@RequestParam("access_token") String accessToken, @RequestParam("openid") String openid) {
        return answer(openid.equals(oauthTokens.get(accessToken)) ? profile(openid) : error(40001, "invalid credential"));
    }

    @GetMapping("/cgi-bin/token")
    public ResponseEntity<byte[]> token() {
        String accessToken = UuidUtils.generateUUID();
        appTokens.add(accessToken);
        return answer(new JSONObject().fluentPut("access_token", accessToken).fluentPut("expires_in", 7200));
    }

    @GetMapping("/cgi-bin/user/info")
    public ResponseEntity<byte[]> subscriber(@RequestParam("access_token") String accessToken, @RequestParam("openid") String openid) {
        return withAppToken(accessToken, () -> userTags.containsKey(openid) ? profile(openid).fluentPut("subscribe", 1)
                : new JSONObject().fluentPut("openid", openid).fluentPut("subscribe", 0));
    }

    @PostMapping("/cgi-bin/tags/getidlist")
    public ResponseEntity<byte[]> tagIdList(@RequestParam("access_token") String accessToken, @RequestBody String body) {
        return withAppToken(accessToken, () -> new JSONObject()
                .fluentPut("tagid_list", userTags.getOrDefault(JSON.parseObject(body).getString("openid"), Collections.emptySet())));
    }

    @GetMapping("/cgi-bin/tags/get")
    public ResponseEntity<byte[]> tags(@RequestParam("access_token") String accessToken) {
        return withAppToken(accessToken, () -> new JSONObject().fluentPut("tags", tags.entrySet().stream()
                .map(tag -> new JSONObject().fluentPut("id", tag.getKey()).fluentPut("name", tag.getValue())
                        .fluentPut("count", userTags.values().stream().filter(ids -> ids.contains(tag.getKey())).count()))
                .collect(Collectors.toList())));
    }

    @PostMapping("/cgi-bin/groups/members/update")
    public ResponseEntity<byte[]> tagUser(@RequestParam("access_token") String accessToken, @RequestBody String body) {
        JSONObject request = JSON.parseObject(body);
        String openid = request.getString("openid");
        Long tagId = request.getLong("to_groupid");
        return withAppToken(accessToken, () -> {
            if (!userTags.containsKey(openid) || !tags.containsKey(tagId)) {
                return error(40003, "invalid openid or tag");
            }
            userTags.get(openid).add(tagId);
            log.info("微信标签 -> {} 加入标签 {}（{}）", openid, tagId, tags.get(tagId));
            return error(0, "ok");
        });
    }

    private ResponseEntity<byte[]> withAppToken(String accessToken, Supplier<JSONObject> json) {
        return answer(appTokens.contains(accessToken) ? json.get() : error(40001, "invalid credential"));
    }

    private JSONObject profile(String openid) {
        return new JSONObject().fluentPut("openid", openid).fluentPut("nickname", "微信用户" + openid.substring(openid.length() - 4))
                .fluentPut("headimgurl", "/headimg/" + openid + ".png");
    }

    private static JSONObject error(int code, String message) {
        return new JSONObject().fluentPut("errcode", code).fluentPut("errmsg", message);
    }

    private static ResponseEntity<byte[]> answer(JSONObject json) {
        return ResponseEntity.ok().contentType(MediaType.TEXT_PLAIN).body(json.toJSONString().getBytes(StandardCharsets.UTF_8));
    }
}
