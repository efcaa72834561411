/*
 * Stores captcha codes in Redis under the configured prefix joined to the caller's token, and each
 * entry lives for the code's expireIn seconds. cache logs any exception and returns false, while
 * get and delete let Redis errors reach the caller. All three methods build the key the same way,
 * so the token used to cache a code also finds and removes it.
 */
package com.elnovo.captcha.cache;

import com.elnovo.captcha.constant.CaptchaConstants;
import com.elnovo.captcha.core.CaptchaCode;
import com.elnovo.captcha.spring.boot.autoconfigure.CaptchaCacheProperties;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.redis.core.RedisTemplate;

/**
 * 基于 redis 实现验证码缓存
 */
public class RedisCaptchaCache implements CaptchaCache {

    private static final Logger log = LoggerFactory.getLogger(RedisCaptchaCache.class);

    private final RedisTemplate<String, CaptchaCode> redisTemplate;

    private final CaptchaCacheProperties properties;

    public RedisCaptchaCache(final RedisTemplate<String, CaptchaCode> redisTemplate, final CaptchaCacheProperties properties) {
        this.redisTemplate = redisTemplate;
        this.properties = properties;
    }

    @Override
    public boolean cache(String key, CaptchaCode value) {
        try {
            // With prefix "captcha:" and token "abc" the key is "captcha:abc".
            String cacheKey = CaptchaConstants.DETERMINE_CACHE_KEY.apply(properties.getPrefix(), key);
            this.redisTemplate.opsForValue().set(cacheKey, value, value.getExpireIn(), TimeUnit.SECONDS);
            return true;
        } catch (Exception e) {
            String msg = String.format("验证码保存到 redis 失败: error=%s, code=%s", e.getMessage(), value);
            log.error(msg, e);
            return false;
        }
    }

    @Override
    public CaptchaCode get(String key) {
        String cacheKey = CaptchaConstants.DETERMINE_CACHE_KEY.apply(properties.getPrefix(), key);
        // RedisTemplate returns null once the key has expired or was never set, and callers treat
        // that as an invalid code.
        return this.redisTemplate.opsForValue().get(cacheKey);
    }

    @Override
    public void delete(String key) {
        String cacheKey = CaptchaConstants.DETERMINE_CACHE_KEY.apply(properties.getPrefix(), key);
        this.redisTemplate.delete(cacheKey);
    }
}
