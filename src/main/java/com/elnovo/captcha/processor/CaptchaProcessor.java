package com.elnovo.captcha.processor;

import com.elnovo.captcha.metadata.vo.CaptchaVO;
import com.elnovo.captcha.metadata.Response;

/**
 * 验证码处理器接口
 *
 */
public interface CaptchaProcessor {

    /**
     * 产生验证码
     *
     * @param vo captchaVo
     * @return response
     */
    Response produce(CaptchaVO vo);

    /**
     * 验证码校验接口
     *
     * @param vo captchaVo
     * @return response
     */
    Response check(CaptchaVO vo);

    /**
     * validate校验
     *
     * @param vo captchaVo
     * @return response
     */
    Response validate(CaptchaVO vo);

    /**
     * 获取验证码类型
     *
     * @return 验证码类型
     */
    String getPluginType();

}
