package com.elnovo.captcha.metadata;

/**
 * <p>
 * 刷新验证码缓存
 * </p>
 */
public interface RefreshCaptchaCache {

    /**
     * 刷新验证码缓存
     */
    void refreshCaptchaCache();
}
