/*
 * Chooses the CaptchaCache bean from the elnovo.captcha.cache.type property. Local builds a
 * CaptchaLocalCache from the cache group of the properties. Custom expects the application to
 * define its own CaptchaCache; when none exists, its fallback bean method throws, so startup stops
 * with a message to implement the interface.
 */
package com.elnovo.captcha.autoconfigure;

import com.elnovo.captcha.cache.CaptchaCache;
import com.elnovo.captcha.cache.CaptchaLocalCache;
import com.elnovo.captcha.enums.CacheType;
import com.elnovo.captcha.exception.CaptchaException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;

public class CaptchaCacheConfiguration {

    private static final Logger log = LoggerFactory.getLogger(CaptchaCacheConfiguration.class);

    /**
     * This is the default cache. It applies when elnovo.captcha.cache.type is "local" or unset,
     * and only if no CaptchaCache bean exists yet.
     */
    @ConditionalOnMissingBean(CaptchaCache.class)
    @ConditionalOnProperty(name = CaptchaProperties.CACHE_TYPE_PREFIX, havingValue = "local", matchIfMissing = true)
    static class Local {
        static {
            // Runs once, when the JVM initializes the class, and only logs which cache type is in
            // use; the lowercased enum name matches the property value.
            if (log.isDebugEnabled()) {
                log.debug("elnovo captcha - Use [" + CacheType.LOCAL.name().toLowerCase() + "] cache to store data.");
            }
        }

        @Bean
        public CaptchaCache captchaCache(CaptchaProperties properties) {
            return new CaptchaLocalCache(properties.getCache());
        }
    }

    @ConditionalOnProperty(name = CaptchaProperties.CACHE_TYPE_PREFIX, havingValue = "custom")
    static class Custom {
        static {
            if (log.isDebugEnabled()) {
                log.debug("elnovo captcha - Use [" + CacheType.CUSTOM.name().toLowerCase() + "] cache to store data.");
            }
        }

        /**
         * Backs off when the application has a CaptchaCache bean; otherwise creating this bean
         * throws CaptchaException and the context fails to start.
         */
        @Bean
        @ConditionalOnMissingBean(CaptchaCache.class)
        public CaptchaCache captchaCache() {
            throw new CaptchaException("elnovo captcha - Please realize com.elnovo.captcha.cache.CaptchaCache.");
        }
    }

}
