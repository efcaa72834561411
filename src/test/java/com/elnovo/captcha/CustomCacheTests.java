/*
 * Sets the cache type to custom and supplies a map-backed CaptchaCache bean. Every server-side
 * code then lands in STORE, where the test reads the answer and watches the record change. A
 * second test starts the application without such a bean and expects startup to fail inside the
 * custom cache configuration.
 */
package com.elnovo.captcha;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.elnovo.captcha.cache.CaptchaCache;
import com.elnovo.captcha.core.CaptchaCode;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import example.ExampleApplication;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.core.NestedExceptionUtils;

@SpringBootTest(classes = ExampleApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = "elnovo.captcha.cache.type=custom")
@Import(CustomCacheTests.MapCacheConfiguration.class)
class CustomCacheTests {

    /**
     * Static, so the map outlives each context and is shared by all tests in this class.
     */
    static final Map<String, CaptchaCode> STORE = new ConcurrentHashMap<>();

    @TestConfiguration(proxyBeanMethods = false)
    static class MapCacheConfiguration {

        @Bean
        CaptchaCache mapCaptchaCache() {
            // The map never expires entries and cache always reports success, so the flow depends
            // only on the server's own deletes.
            return new CaptchaCache() {
                @Override
                public boolean cache(String key, CaptchaCode value) {
                    STORE.put(key, value);
                    return true;
                }

                @Override
                public CaptchaCode get(String key) {
                    return STORE.get(key);
                }

                @Override
                public void delete(String key) {
                    STORE.remove(key);
                }
            };
        }
    }

    @LocalServerPort
    private int port;

    @Test
    void imageFlowRunsThroughTheApplicationsCache() throws Exception {
        CaptchaClient client = new CaptchaClient(port);
        JsonNode data = client.post("image/code").get("data");
        String token = data.get("token").asText();
        String answer = CaptchaClient.encrypt(STORE.get(token).getCode(), data.get("secretKey").asText());
        String validate = client.post("image/check", "token", token, "data", answer).get("data").get("validate").asText();
        // After a passed check, the stored record keeps result true until validate.
        assertThat(STORE.get(token).getResult()).isTrue();
        assertThat(client.post("image/validate", "token", token, "validate", validate).get("code").asInt()).isEqualTo(901);
        // A successful validate deletes the record through the cache's delete.
        assertThat(STORE).doesNotContainKey(token);
    }

    @Test
    void customWithoutACacheBeanStopsStartup() {
        // This context lacks the test configuration, so no CaptchaCache bean exists. server.port=0
        // picks a free port.
        SpringApplicationBuilder application = new SpringApplicationBuilder(ExampleApplication.class)
                .properties("elnovo.captcha.cache.type=custom", "server.port=0");
        assertThatThrownBy(application::run)
                .isInstanceOf(BeanCreationException.class)
                .satisfies(e -> assertThat(NestedExceptionUtils.getRootCause(e).getStackTrace()[0].getClassName())
                        .endsWith("CaptchaCacheConfiguration$Custom"));
    }
}
