package com.elnovo.captcha.cache;

import com.elnovo.captcha.core.CaptchaCode;

/**
 * Key-value store used by the processors. Define a bean of this type to replace the session
 * default.
 */
public interface CaptchaCache {

    boolean cache(String key, CaptchaCode value);

    CaptchaCode get(String key);

    void delete(String key);

}
