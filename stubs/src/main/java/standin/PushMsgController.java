package standin;

import com.tormeria.framework.api.BaseController;
import com.tormeria.framework.common.ResultInfo;
import com.tormeria.pushmsg.client.SendCommonMsgClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.RestController;

/**
 * 替身：平台消息推送服务，不发短信，只把每条短信的号码和内容写进日志。
 */
@RestController
public class PushMsgController extends BaseController implements SendCommonMsgClient {

    private static final Logger log = LoggerFactory.getLogger(PushMsgController.class);

    @Override
    public ResultInfo registerSuccessMsg(String mobileNumber) {
        return send(mobileNumber, "您已注册成功。");
    }

    @Override
    public ResultInfo sendRegisterValidateCodeMsg(String mobileNumber, String code) {
        return send(mobileNumber, "您的验证码是 " + code + "，3分钟内有效。");
    }

    private ResultInfo send(String mobileNumber, String text) {
        log.info("短信 -> {}：{}", mobileNumber, text);
        return returnSucceed("发送成功");
    }
}
