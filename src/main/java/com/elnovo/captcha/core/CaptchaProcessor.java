package com.elnovo.captcha.core;

import com.elnovo.captcha.metadata.Response;
import com.elnovo.captcha.metadata.vo.CaptchaVO;

/**
 * 验证码的处理接口
 */
@SuppressWarnings("unused")
public interface CaptchaProcessor {

    /**
     * 创建验证码
     *
     * @param captcha 验证码参数
     * @return Response
     */
    Response produce(CaptchaVO captcha);

    /**
     * 验证用户提交的验证码与系统中需要的验证码是否一致
     *
     * @param captcha 验证码参数
     * @return 验证码校验结果（成功，失败）
     */
    Response check(CaptchaVO captcha);

    /**
     * 验证用户提交的验证码与系统中需要的验证码是否一致
     *
     * @param captcha 验证码参数
     * @return 验证码校验结果（成功，失败）
     */
    Response validate(CaptchaVO captcha);

    /**
     * 获取插件类型
     *
     * @return String
     */
    String getPluginType();
}
