package com.tormeria.framework.utils;

import com.tormeria.framework.common.ResultInfo;
import com.tormeria.framework.enums.ReturnCodeEnum;

/**
 * 替身：平台框架的远程调用失败处理，把失败原因包装为失败结果。
 */
public class ClientErrorUtil {

    public static ResultInfo byError(Throwable throwable, String serviceName) {
        return new ResultInfo<>(ReturnCodeEnum.FAILURE.getValue(), serviceName + " 服务调用失败：" + throwable.getMessage(), null);
    }
}
