package com.elnovo.captcha.enums;

/**
 * Lowercased, the names match the elnovo.captcha.cache.type values "local" and "custom", as the
 * debug logs print them.
 */
public enum CacheType {

    LOCAL,
    /**
     * 用户自行实现缓存
     */
    CUSTOM;

}
