/*
 * Runs the image captcha through code, check and validate with the Redis cache selected. After
 * each step it reads Redis directly. It confirms that the code is stored as JSON under the prefix
 * plus the token with an expiry, that a check rewrites the entry with the result, the validate
 * value and the same secret key, and that a successful validate removes the key.
 */
package com.elnovo.captcha;

import static org.assertj.core.api.Assertions.assertThat;

import com.elnovo.captcha.cache.CaptchaCache;
import com.elnovo.captcha.cache.RedisCaptchaCache;
import com.elnovo.captcha.core.CaptchaCode;
import com.elnovo.captcha.spring.boot.autoconfigure.CaptchaProperties;
import com.fasterxml.jackson.databind.JsonNode;

import example.ExampleApplication;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * Needs a Redis server on 127.0.0.1:6379, which .ci/run starts.
 */
@SpringBootTest(classes = ExampleApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"elnovo.captcha.cache.type=redis", "spring.redis.host=127.0.0.1", "spring.redis.port=6379"})
class RedisCacheTests {

    @LocalServerPort
    private int port;

    @Autowired
    private CaptchaCache captchaCache;

    @Autowired
    private StringRedisTemplate redis;

    @Autowired
    private CaptchaProperties properties;

    @Test
    void imageFlowKeepsTheCodeAsJsonInRedis() throws Exception {
        assertThat(captchaCache).isInstanceOf(RedisCaptchaCache.class);
        CaptchaClient client = new CaptchaClient(port);
        JsonNode data = client.post("image/code").get("data");
        String token = data.get("token").asText();
        // The cache key is the configured prefix followed by the token, the same key the cache
        // uses.
        String key = properties.getCache().getPrefix() + token;
        assertThat(redis.opsForValue().get(key)).contains("\"token\":\"" + token + "\"");
        // getExpire returns seconds, so the key must have a live TTL of at most 300 seconds and
        // must not be persistent (-1) or missing (-2).
        assertThat(redis.getExpire(key)).isBetween(1L, 300L);

        // Reads the expected code from the cache, encrypts it with the returned secret key, and
        // sends it as the answer.
        CaptchaCode cached = captchaCache.get(token);
        String answer = CaptchaClient.encrypt(cached.getCode(), data.get("secretKey").asText());
        JsonNode checked = client.post("image/check", "token", token, "data", answer).get("data");
        CaptchaCode passed = captchaCache.get(token);
        assertThat(passed.getResult()).isTrue();
        assertThat(passed.getValidate()).isEqualTo(checked.get("validate").asText());
        assertThat(passed.getSecretKey()).isEqualTo(cached.getSecretKey());
        assertThat(passed.getExpireTime()).isNotNull();

        // A validate code of 901 means success, and the entry must be gone afterwards, so the same
        // validate cannot be used twice.
        assertThat(client.post("image/validate", "token", token, "validate", passed.getValidate()).get("code").asInt()).isEqualTo(901);
        assertThat(redis.hasKey(key)).isFalse();
    }
}
