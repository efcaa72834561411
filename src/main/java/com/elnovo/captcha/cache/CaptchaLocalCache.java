/*
 * Local CaptchaCache that passes each timed store, get, exists and delete straight to the static
 * CacheUtil helper, so the entries live there and not in this object. Spring calls
 * afterPropertiesSet after construction, which sets up CacheUtil with the configured expiry before
 * the processors receive the bean.
 */
package com.elnovo.captcha.cache;

import com.elnovo.captcha.autoconfigure.CaptchaCacheProperties;
import com.elnovo.captcha.toolkit.CacheUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;

public class CaptchaLocalCache implements CaptchaCache, InitializingBean {

    private static final Logger log = LoggerFactory.getLogger(CaptchaLocalCache.class);

    private final CaptchaCacheProperties properties;

    @Override
    public void cache(String key, String value, long expire) {
        CacheUtil.set(key, value, expire);
    }

    @Override
    public String get(String key) {
        return CacheUtil.get(key);
    }

    @Override
    public boolean exists(String key) {
        return CacheUtil.exists(key);
    }

    @Override
    public void delete(String key) {
        CacheUtil.delete(key);
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        log.info("elnovo captcha - Initialize local cache...");
        // The expiry is unboxed through longValue, so a null expiry makes initialization fail with
        // NullPointerException.
        CacheUtil.init(properties.getExpire().longValue());
    }

    public CaptchaLocalCache(final CaptchaCacheProperties properties) {
        this.properties = properties;
    }

}
