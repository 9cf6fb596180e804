/*
 * Calls WeChat official-account HTTP APIs through a RestTemplate the caller supplies.
 * openAccessToken exchanges an OAuth code for a user access token and returns the raw reply.
 * accessToken gets an app access token, from Redis when cached or else fetched and then cached,
 * and starts a chain. In that chain focusUser checks that the openid is subscribed, userLabel
 * reads the user's tag ids, createdLabel finds the tag named labelName, and addTags posts the
 * openid with that tag's id. A private step returns null to stop the chain; otherwise the last
 * response body is passed back up.
 */
package com.tormeria.auth.server.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.auth.server.common.WxConfigConstant;
import com.tormeria.auth.server.vo.WXLogin;
import com.tormeria.cache.client.RedisClient;
import com.tormeria.framework.common.ResultInfo;
import com.tormeria.framework.enums.ReturnCodeEnum;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.client.RestTemplate;

public class WXLabelUtil {

    private static final Logger log = LoggerFactory.getLogger(WXLabelUtil.class);

    /**
     * 60*60*2-600 = 6600, which is 600 less than 7200; it is the lifetime given to the cached
     * token, so the entry lapses before the two hours the name refers to.
     */
    public static final int TWO_HOURS = 60*60*2-600;

    /**
     * 获取公众号授权吗
     * @param restTemplate
     * @param appid
     * @param appSecret
     * @param code
     * @return
     */
    public static String openAccessToken(RestTemplate restTemplate, String appid, String appSecret, String code) {
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?" +
                "appid=" + appid + "&secret=" + appSecret + "&code=" + code + "&grant_type=authorization_code";
        //获取access_token的地址
        log.info("获取access_token的地址" + url.replace("&secret=" + appSecret, "&secret=***"));
        // The JSON body is returned unparsed, so the caller must read the token fields from it.
        return restTemplate.getForObject(url, String.class);
    }

    /**
     * 公众好获取 token
     * @param restTemplate
     * @param redisClient
     * @param appid
     * @param appSecret
     * @param openid
     * @param labelName
     * @return
     */
    public static String accessToken(RestTemplate restTemplate, RedisClient redisClient, String appid, String appSecret, String openid, String labelName) {

        // A cached value counts as a hit only when the client reports SUCCEED and the value is not
        // blank; any other outcome falls through to a fresh fetch.
        ResultInfo<String> resultInfo = redisClient.get("de6c55539470b7b1294e3c351476f8e2_access_tokens");

        if (resultInfo.getCode() == ReturnCodeEnum.SUCCEED.getValue()) {
            String accessToken = resultInfo.getResult();
            if (StringUtils.isNoneBlank(accessToken)) {
                return focusUser(restTemplate, accessToken, openid, labelName);
            }
        }

        String access_tokenUrl = "https://api.weixin.qq.com/cgi-bin/token?appid=" +
                appid + "&secret=" + appSecret + "&grant_type=client_credential";
        //获取access_token的地址
        log.info("获取access_token的地址" + access_tokenUrl.replace("&secret=" + appSecret, "&secret=***"));
        String access_tokenGet = restTemplate.getForObject(access_tokenUrl, String.class);

        // The reply is parsed as a JSON object holding the token under
        // WxConfigConstant.ACCESS_TOKEN.
        JSONObject access_tokenGetJson = JSON.parseObject(access_tokenGet);

        String accessToken = access_tokenGetJson.getString(WxConfigConstant.ACCESS_TOKEN);


        // The token is stored under the same key read above, so later calls skip the HTTP fetch
        // until the entry expires.
        redisClient.set("de6c55539470b7b1294e3c351476f8e2_access_tokens", accessToken, TWO_HOURS);

        return focusUser(restTemplate, accessToken, openid, labelName);
    }


    /**
     * 获取用户信息
     * @param restTemplate
     * @param accessToken
     * @param openid
     * @param labelName
     * @return
     */
    private static String focusUser(RestTemplate restTemplate, String accessToken, String openid, String labelName) {

        // The reply's subscribe field tells whether the openid follows the account.
        String focusUrl = "https://api.weixin.qq.com/cgi-bin/user/info?access_token=" + accessToken + "&openid=" + openid + "&lang=zh_CN";

        String focusUrlList = restTemplate.getForObject(focusUrl, String.class);

        try {
            // Encoding the body as ISO-8859-1 gives back its raw bytes, one per char, and decoding
            // them with WxConfigConstant.CHARSET restores non-Latin text; if that fails, the
            // string stays as first read.
            focusUrlList = new String(focusUrlList.getBytes("ISO-8859-1"),WxConfigConstant.CHARSET);
        } catch (UnsupportedEncodingException e) {
            log.error("用户关注公众号失败：" + e.getMessage());
        }

        JSONObject focusUrlGet = JSON.parseObject(focusUrlList);

        // subscribe equal to "1" continues the chain; any other value, a missing field or a null
        // parse result returns null.
        if (Objects.nonNull(focusUrlGet)){
            String focus = focusUrlGet.getString("subscribe");
            if ("1".equals(focus)) {
                return userLabel(restTemplate, accessToken, openid, labelName);
            }
        }

        return null;
    }

    /**
     * 查询用户身上的标签
     * @param restTemplate
     * @param accessToken
     * @param openid
     * @param labelName
     * @return
     */
    private static String userLabel(RestTemplate restTemplate, String accessToken, String openid, String labelName) {

        String url = "https://api.weixin.qq.com/cgi-bin/tags/getidlist?access_token=" + accessToken;

        JSONObject addTagJson = new JSONObject();

        try {
            addTagJson.put(WxConfigConstant.OPENID, openid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The body is a JSON object holding only the openid; the reply lists the user's tag ids
        // under tagid_list.
        String userLabel = restTemplate.postForObject(url, addTagJson.toString(), String.class);

        System.out.println("获取用户身上的标签列表：" + userLabel);

        try {
            userLabel = new String(userLabel.getBytes("ISO-8859-1"),WxConfigConstant.CHARSET);
        } catch (UnsupportedEncodingException e) {
            log.error("查询用户身上的标签列表失败：" + e.getMessage());
        }

        JSONObject jsonObject = JSON.parseObject(userLabel);

        // tagid_list is read as raw JSON text, so an empty list shows up as "[]".
        String tagIdList = jsonObject.getString("tagid_list");

        if (Objects.nonNull(tagIdList) && !tagIdList.isEmpty() && !tagIdList.equals("[]")) {
            if (Objects.nonNull(tagIdList) && !tagIdList.isEmpty() && !tagIdList.equals("[]")) {
                return createdLabel(restTemplate, accessToken, openid, labelName);
            }
            return null;
        }
        return createdLabel(restTemplate, accessToken, openid, labelName);
    }

    /**
     * 查询已创建的标签
     * @param restTemplate
     * @param accessToken
     * @param openid
     * @param labelName
     * @return
     */
    private static String createdLabel(RestTemplate restTemplate, String accessToken, String openid, String labelName) {

        String url = "https://api.weixin.qq.com/cgi-bin/tags/get?access_token=" + accessToken;

        String created_label = restTemplate.getForObject(url, String.class);

        try {
            created_label = new String(created_label.getBytes("ISO-8859-1"),WxConfigConstant.CHARSET);
        } catch (UnsupportedEncodingException e) {
            log.error("查询已创建的标签接口失败：" + e.getMessage());
        }

        JSONObject created_labelList = JSON.parseObject(created_label);

        String tags = created_labelList.getString("tags");

        // The tags array is mapped onto WXLogin objects by name and id; if the tags field is
        // missing, the list is null and the chain stops.
        List<WXLogin> createdLabelList = JSON.parseArray(tags, WXLogin.class);
        if (createdLabelList == null) {
            return null;
        }

        // Only the first tag whose name exactly equals labelName is used; with no match the method
        // returns null.
        for (WXLogin createdList : createdLabelList) {
            if (createdList.getName().equals(labelName)) {
                return addTags(restTemplate, accessToken, createdList.getId().toString(), openid);
            }
        }
        return null;
    }

    /**
     * 添加标签
     * @param restTemplate
     * @param accessToken
     * @param id
     * @param openid
     * @return
     */
    private static String addTags(RestTemplate restTemplate, String accessToken, String id, String openid) {

        String addTagurl = "https://api.weixin.qq.com/cgi-bin/groups/members/update?access_token=" + accessToken;

        JSONObject addTagJson = new JSONObject();

        try {
            addTagJson.put(WxConfigConstant.OPENID, openid);
            // The tag id found in createdLabel is sent as a string under to_groupid, together with
            // the openid.
            addTagJson.put("to_groupid", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String addTags = restTemplate.postForObject(addTagurl, addTagJson.toString(), String.class);

        System.out.println("给用户添加用户标签：" + addTags);

        // This raw reply is the value that every step of the chain passes back to accessToken's
        // caller.
        return addTags;
    }
}
