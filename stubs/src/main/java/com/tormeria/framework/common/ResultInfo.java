package com.tormeria.framework.common;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 替身：平台框架的统一返回结构（code、msg、result）。
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ResultInfo<T> {

    private int code;

    private String msg;

    private T result;
}
