package com.tormeria.framework.api;

import com.tormeria.framework.common.ResultInfo;
import com.tormeria.framework.enums.ReturnCodeEnum;

/**
 * 替身：平台框架的控制器基类，按返回码包装结果。
 */
public class BaseController {

    protected ResultInfo returnSucceed(Object result, String msg) {
        return new ResultInfo<>(ReturnCodeEnum.SUCCEED.getValue(), msg, result);
    }

    protected ResultInfo returnSucceed(String msg) {
        return returnSucceed(null, msg);
    }

    protected ResultInfo returnFailure(String msg) {
        return new ResultInfo<>(ReturnCodeEnum.FAILURE.getValue(), msg, null);
    }

    protected ResultInfo returnNoAuth(String msg) {
        return new ResultInfo<>(ReturnCodeEnum.NO_AUTH.getValue(), msg, null);
    }
}
