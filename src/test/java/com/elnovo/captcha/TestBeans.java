/*
 * Supplies two beans that the tests import. One is an SMS processor whose sendSms stores the
 * mobile and code in a static map instead of sending anything. The other is a session listener
 * that remembers every session it sees and finds a CaptchaCode by looking up the cache prefix plus
 * the token in each of those sessions. Tests use the map to learn the SMS code and the listener to
 * learn an image code, which lets them answer captchas correctly.
 */
package com.elnovo.captcha;

import com.elnovo.captcha.cache.CaptchaCache;
import com.elnovo.captcha.core.CaptchaCode;
import com.elnovo.captcha.manager.CaptchaGeneratorManager;
import com.elnovo.captcha.plugin.sms.SmsCaptchaProcessor;
import com.elnovo.captcha.spring.boot.autoconfigure.CaptchaProperties;

import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.context.annotation.Bean;

/**
 * Beans an application would add: an SMS sender that keeps what it sends, and a session listener
 * through which the tests read the CaptchaCode that the session cache holds.
 */
@TestConfiguration(proxyBeanMethods = false)
class TestBeans {

    /**
     * It is keyed by mobile, so a later send to the same number replaces the earlier code.
     */
    static final Map<String, String> SENT_SMS = new ConcurrentHashMap<>();

    @Bean
    SmsCaptchaProcessor capturingSmsCaptchaProcessor(CaptchaGeneratorManager manager, CaptchaProperties properties, CaptchaCache cache) {
        return new SmsCaptchaProcessor(manager, properties, cache) {
            @Override
            protected boolean sendSms(String mobile, String code) {
                SENT_SMS.put(mobile, code);
                return true;
            }
        };
    }

    @Bean
    SessionCodes sessionCodes(CaptchaProperties properties) {
        return new SessionCodes(properties);
    }

    static class SessionCodes implements HttpSessionListener {

        /**
         * It uses a concurrent set because sessions are created on server threads while tests read
         * from it on the test thread.
         */
        private final Set<HttpSession> sessions = ConcurrentHashMap.newKeySet();

        private final CaptchaProperties properties;

        SessionCodes(CaptchaProperties properties) {
            this.properties = properties;
        }

        @Override
        public void sessionCreated(HttpSessionEvent event) {
            sessions.add(event.getSession());
        }

        /**
         * The CaptchaCode kept under prefix + token in any live session.
         */
        CaptchaCode get(String token) {
            String key = properties.getCache().getPrefix() + token;
            // Returns the first session's attribute under the key, or null when no session holds
            // one. It does not fix which session is chosen when more than one holds the key.
            return sessions.stream().map(s -> (CaptchaCode) s.getAttribute(key)).filter(Objects::nonNull).findFirst().orElse(null);
        }
    }
}
