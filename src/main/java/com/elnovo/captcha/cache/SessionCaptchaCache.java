/*
 * Keeps captcha codes as attributes of the current HTTP session, under the same prefix-plus-token
 * key as the Redis cache. No time-to-live is set, so an entry lasts until it is deleted or the
 * session ends, and the code's expireIn plays no part. It relies on ServletUtils to reach the
 * current request and session.
 */
package com.elnovo.captcha.cache;

import com.elnovo.captcha.constant.CaptchaConstants;
import com.elnovo.captcha.core.CaptchaCode;
import com.elnovo.captcha.spring.boot.autoconfigure.CaptchaCacheProperties;
import com.elnovo.captcha.toolkit.IpUtil;
import com.elnovo.captcha.toolkit.ServletUtils;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 验证码缓存策略组-session
 */
public class SessionCaptchaCache implements CaptchaCache {

    private static final Logger log = LoggerFactory.getLogger(SessionCaptchaCache.class);

    private final CaptchaCacheProperties properties;

    public SessionCaptchaCache(final CaptchaCacheProperties properties) {
        this.properties = properties;
    }

    @Override
    public boolean cache(String key, CaptchaCode value) {
        // Fetched outside the try so the catch block can still log the client IP.
        HttpServletRequest req = ServletUtils.getRequest();
        try {
            String cacheKey = CaptchaConstants.DETERMINE_CACHE_KEY.apply(properties.getPrefix(), key);
            // getSession() with no argument creates a session when the request has none.
            req.getSession().setAttribute(cacheKey, value);
            return true;
        } catch (Exception e) {
            String msg = String.format("验证码保存到 Session 失败: error=%s, ip=%s, code=%s", e.getMessage(), IpUtil.getRealIp(req), key);
            log.error(msg, e);
            return false;
        }
    }

    @Override
    public CaptchaCode get(String key) {
        String cacheKey = CaptchaConstants.DETERMINE_CACHE_KEY.apply(properties.getPrefix(), key);
        return (CaptchaCode) ServletUtils.getSession().getAttribute(cacheKey);
    }

    @Override
    public void delete(String key) {
        String cacheKey = CaptchaConstants.DETERMINE_CACHE_KEY.apply(properties.getPrefix(), key);
        ServletUtils.getSession().removeAttribute(cacheKey);
    }
}
