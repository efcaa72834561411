package com.elnovo.captcha.cache;

/**
 * Key-value store used by the processors. Define a bean of this type to replace the local default.
 */
public interface CaptchaCache {

    void cache(String key, String value, long expire);

    String get(String key);

    boolean exists(String key);

    void delete(String key);

}
