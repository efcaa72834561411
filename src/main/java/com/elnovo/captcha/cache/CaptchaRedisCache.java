/*
 * Stores captcha values as Redis strings through StringRedisTemplate. Every operation first maps
 * the caller's key through properties.getCacheKey, so cache, get, exists and delete all address
 * the same Redis key for a given input.
 */
package com.elnovo.captcha.cache;

import com.elnovo.captcha.autoconfigure.CaptchaCacheProperties;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * <p>
 * Redis 缓存实现
 * </p>
 */
public class CaptchaRedisCache implements CaptchaCache {

    private static final Logger log = LoggerFactory.getLogger(CaptchaRedisCache.class);

    /**
     * 关于 cache 必须的实现
     */
    private final StringRedisTemplate stringRedisTemplate;

    private final CaptchaCacheProperties properties;

    @Override
    public void cache(String key, String val, long liveSeconds) {
        // Sets the value with a TTL in seconds, so Redis expires the entry itself and no cleanup
        // pass is needed.
        stringRedisTemplate.opsForValue().set(properties.getCacheKey(key), val, liveSeconds, TimeUnit.SECONDS);
    }

    @Override
    public String get(String key) {
        return stringRedisTemplate.opsForValue().get(properties.getCacheKey(key));
    }

    @Override
    public boolean exists(String key) {
        return stringRedisTemplate.hasKey(properties.getCacheKey(key));
    }

    @Override
    public void delete(String key) {
        stringRedisTemplate.delete(properties.getCacheKey(key));
    }

    /**
     * Both collaborators are injected and kept final; neither is replaced after construction.
     */
    public CaptchaRedisCache(final StringRedisTemplate stringRedisTemplate, final CaptchaCacheProperties properties) {
        this.stringRedisTemplate = stringRedisTemplate;
        this.properties = properties;
    }
}
