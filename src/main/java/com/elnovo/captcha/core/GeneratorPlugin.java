package com.elnovo.captcha.core;

import com.elnovo.captcha.metadata.vo.CaptchaVO;

/**
 * 验证码生成插件（生成返回基础数据）
 */
@SuppressWarnings("unused")
public interface GeneratorPlugin {

    /**
     * 创建验证码
     *
     * @param captcha 验证码参数
     * @return CaptchaCode
     */
    CaptchaCode generate(CaptchaVO captcha);

    /**
     * 获取插件类型
     *
     * @return String
     */
    String getPluginType();
}
