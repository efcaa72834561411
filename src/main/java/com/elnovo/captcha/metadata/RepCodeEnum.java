package com.elnovo.captcha.metadata;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * <p>
 * 返回码
 * </p>
 */
@Getter
@AllArgsConstructor
public enum RepCodeEnum {

    /**
     * 正确
     */
    OK(901, "成功"),

    /**
     * 错误
     */
    FAIL(902, "操作失败"),

    /**
     * 错误
     */
    ERROR(999, "服务器内部异常"),

    /**
     * 不能为空
     */
    BLANK_ERROR(911, "{0}不能为空"),

    /**
     * 不能为空
     */
    NULL_ERROR(912, "{0}不能为空"),

    /**
     * 验证码失效
     */
    API_CAPTCHA_INVALID(951, "验证码已失效，请重新获取!"),

    /**
     * 验证码获取失败
     */
    API_CAPTCHA_ERROR(952, "获取验证码失败，请重试!"),

    /**
     * 底图未能成功初始化
     */
    API_CAPTCHA_BASEMAP_NULL(953, "底图未初始化成功，请检查路径!"),

    /**
     * 验证码参数错误
     */
    API_CAPTCHA_CODE_PARAM_ERROR(954, "验证码参数错误!"),

    /**
     * 验证码校验有误，请重试
     */
    API_CAPTCHA_CODE_ERROR(956, "验证码校验有误，请重试!"),

    /**
     * 缓存中不存在验证码
     */
    API_CAPTCHA_CODE_NOT_EXISTS_IN_CACHE(958, "异常验证码，请重新获取验证码!"),

    /**
     * 手机验证码还在有效期内
     */
    API_CAPTCHA_CODE_VERIFICATION_CODE_IS_VALID(959, "手机验证码还在有效期内, 请勿重复获取!"),

    /**
     * 手机号格式错误
     */
    API_CAPTCHA_CODE_PHONE_MALFORMED(960, "手机号格式错误，请检查你的手机号码!");

    /**
     * 错误码
     */
    private final Integer code;

    /**
     * 描述信息
     */
    private final String msg;
}
