/*
 * Chooses the CaptchaCache implementation from elnovo.captcha.cache.type through three nested
 * conditional configurations. "redis" builds a RedisTemplate with string keys and JSON-serialized
 * CaptchaCode values and wraps it in RedisCaptchaCache. "session" builds SessionCaptchaCache.
 * "custom" expects the application to supply its own CaptchaCache and fails startup otherwise. The
 * Redis and Session caches both receive the cache settings from CaptchaProperties.
 */
package com.elnovo.captcha.spring.boot.autoconfigure;

import com.elnovo.captcha.cache.CaptchaCache;
import com.elnovo.captcha.cache.RedisCaptchaCache;
import com.elnovo.captcha.cache.SessionCaptchaCache;
import com.elnovo.captcha.core.CaptchaCode;
import com.elnovo.captcha.toolkit.JsonUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.data.redis.RedisAutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.Jackson2JsonRedisSerializer;
import org.springframework.data.redis.serializer.StringRedisSerializer;

/**
 * 验证码 缓存装配
 *
 **/
abstract class CaptchaCacheConfiguration {

    private static final Logger log = LoggerFactory.getLogger(CaptchaCacheConfiguration.class);

    /**
     * Requires RedisTemplate on the classpath. It also matches when elnovo.captcha.cache.type is
     * unset, but Session, imported before it, then registers the cache first.
     */
    @ConditionalOnClass({RedisTemplate.class})
    @ConditionalOnMissingBean(CaptchaCache.class)
    @AutoConfigureBefore(RedisAutoConfiguration.class)
    @ConditionalOnProperty(name = CaptchaProperties.CACHE_TYPE_PREFIX, havingValue = "redis", matchIfMissing = true)
    static class Redis {

        static {
            log.debug("elnovo captcha  使用 Redis 缓存存储 state 数据");
        }

        // The bean name matches the captchaCache parameter below, which lets Spring pick this
        // template by parameter name if several RedisTemplate beans match by type.
        @Bean(name = "captchaRedisCacheTemplate")
        public RedisTemplate<String, CaptchaCode> captchaCodeRedisTemplate(
                RedisConnectionFactory redisConnectionFactory) {
            RedisTemplate<String, CaptchaCode> template = new RedisTemplate<>();
            // Use Jackson 2 to serialize
            Jackson2JsonRedisSerializer<CaptchaCode> redisSerializer = new Jackson2JsonRedisSerializer<>(CaptchaCode.class);
            // Uses the project's JsonUtil ObjectMapper instead of the serializer's default, so
            // stored JSON follows that mapper's settings.
            redisSerializer.setObjectMapper(JsonUtil.OBJECT_MAPPER);

            // Keys are stored as plain strings, so an entry keyed by a mobile number such as
            // 13812345678 appears under that text in Redis.
            template.setKeySerializer(new StringRedisSerializer());
            template.setValueSerializer(redisSerializer);
            template.setConnectionFactory(redisConnectionFactory);
            return template;
        }

        @Bean
        public CaptchaCache captchaCache(RedisTemplate<String, CaptchaCode> captchaRedisCacheTemplate,
                                         CaptchaProperties properties) {
            return new RedisCaptchaCache(captchaRedisCacheTemplate, properties.getCache());
        }
    }

    /**
     * session - 验证码
     */
    @ConditionalOnMissingBean(CaptchaCache.class)
    @ConditionalOnProperty(name = CaptchaProperties.CACHE_TYPE_PREFIX, havingValue = "session",
            matchIfMissing = true)
    static class Session {

        static {
            log.debug("elnovo captcha 使用 session缓存存储 验证码 数据");
        }

        @Bean
        public CaptchaCache captchaCache(CaptchaProperties properties) {
            // Gets the same cache settings, including the timeout, as the Redis variant.
            return new SessionCaptchaCache(properties.getCache());
        }
    }

    /**
     * Unlike the other two variants, this one does not match when the property is unset; it takes
     * only the value "custom".
     */
    @ConditionalOnProperty(name = CaptchaProperties.CACHE_TYPE_PREFIX, havingValue = "custom")
    static class Custom {

        static {
            log.debug("elnovo captcha 使用 自定义缓存存储 验证码 数据");
        }

        @Bean
        @ConditionalOnMissingBean(CaptchaCache.class)
        public CaptchaCache captchaCache() {
            log.error("请自行实现 com.elnovo.captcha.cache.CaptchaCache");
            // Reached only when the type is "custom" and the application has not registered its
            // own CaptchaCache; the exception fails context startup.
            throw new RuntimeException();
        }
    }
}
