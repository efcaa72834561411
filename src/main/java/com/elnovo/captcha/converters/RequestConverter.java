package com.elnovo.captcha.converters;

import com.elnovo.captcha.metadata.vo.CaptchaVO;

import javax.servlet.http.HttpServletRequest;

/**
 * 请求参数-转换器
 */
@FunctionalInterface
public interface RequestConverter {

    /**
     * 转换器
     *
     * @param request 请求request
     * @return {@link CaptchaVO}
     */
    CaptchaVO convert(HttpServletRequest request);
}
