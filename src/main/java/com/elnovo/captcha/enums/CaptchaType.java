/*
 * Lists the captcha kinds; the managers look plugins up by name() in lowercase, so SLIDER becomes
 * "slider".
 */
package com.elnovo.captcha.enums;

/**
 * 验证码类型
 */
@SuppressWarnings("unused")
public enum CaptchaType {

    /**
     * 图像验证码
     */
    IMAGE,

    /**
     * 短信验证码
     */
    SMS,

    /**
     * 邮件验证码
     */
    EMAIL,

    /**
     * 行为轨迹验证码
     */
    TRACK,

    /**
     * 选择验证码
     */
    SELECTION,

    /**
     * 滑动验证码
     */
    SLIDER,

    /**
     * 点击文字验证码
     */
    CLICK_WORD;

    /**
     * Adds a prefix, giving "CaptchaType.SLIDER", so any lookup key must come from name() and not
     * from this.
     */
    @Override
    public String toString() {
        return "CaptchaType." + name();
    }
}
