package com.elnovo.captcha.core;

import com.elnovo.captcha.enums.CaptchaType;
import com.elnovo.captcha.metadata.vo.CaptchaVO;

/**
 * 图像生成器
 *
 * @param <T> 返回结果
 */
public interface CaptchaGenerator<T> {

    /**
     * 创建验证码
     *
     * @param captcha 验证码模型
     * @return 生成结果
     */
    T generate(CaptchaVO captcha);

    /**
     * 获取验证码类型
     *
     * @return CaptchaType
     */
    CaptchaType getCaptchaType();
}
