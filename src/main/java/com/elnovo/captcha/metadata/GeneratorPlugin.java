package com.elnovo.captcha.metadata;

import com.elnovo.captcha.core.CaptchaCode;
import com.elnovo.captcha.metadata.vo.CaptchaVO;

/**
 * <p>
 * 验证码生成增强接口
 * </p>
 */
public interface GeneratorPlugin {

    /**
     * 生成验证码
     *
     * @param param 参数
     * @return 响应数据
     */
    CaptchaCode getCode(CaptchaVO param);

    /**
     * 获取增强类型
     *
     * @return 增强类型
     */
    String getPluginType();
}
