package com.elnovo.captcha.metadata;

/**
 * <p>
 * 缓存定义
 * </p>
 */
public enum CacheType {

    /**
     * 本地
     */
    LOCAL,

    /**
     * Redis
     */
    REDIS,

    /**
     * 自定义
     */
    CUSTOM
}
