package com.elnovo.captcha.metadata;

import com.elnovo.captcha.metadata.vo.CaptchaVO;

/**
 * <p>
 * 验证码处理器(一站式处理)
 * </p>
 */
public interface CaptchaProcessor {

    /**
     * 生成验证码
     *
     * @param param 参数
     * @return 响应数据
     */
    Response produce(CaptchaVO param);

    /**
     * 校验验证码(不会失效)
     *
     * @param param 参数
     * @return 响应数据
     */
    Response check(CaptchaVO param);

    /**
     * 删除验证码
     * <p>
     * 特别说明: 校验成功后续还有后置操作需要用验证码时，使用该方法, 执行完成后，请手动失效验证码
     * </p>
     *
     * @param param 参数
     * @return 响应数据
     */
    Response validate(CaptchaVO param);

    /**
     * 获取增强类型
     *
     * @return 增强类型
     */
    String getPluginType();
}
