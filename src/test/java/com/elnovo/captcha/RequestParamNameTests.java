/*
 * Renames the token, data, validate, mobile and extra request parameters to t, d, v, m and x. It
 * then checks that the server reads only the new names. A recording subclass of the image
 * processor keeps every CaptchaVO that it produces, so the test can inspect how the mobile and
 * extra parameters were bound. The image code is read from the session through
 * TestBeans.SessionCodes, then checked and validated under the new names. The same validate sent
 * under the default names is refused.
 */
package com.elnovo.captcha;

import static org.assertj.core.api.Assertions.assertThat;

import com.elnovo.captcha.cache.CaptchaCache;
import com.elnovo.captcha.manager.CaptchaGeneratorManager;
import com.elnovo.captcha.metadata.Response;
import com.elnovo.captcha.metadata.vo.CaptchaVO;
import com.elnovo.captcha.plugin.image.ImageCaptchaProcessor;
import com.elnovo.captcha.spring.boot.autoconfigure.CaptchaProperties;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import example.ExampleApplication;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;

@SpringBootTest(classes = ExampleApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"elnovo.captcha.request-token-param-name=t", "elnovo.captcha.request-data-param-name=d",
                "elnovo.captcha.request-validate-param-name=v", "elnovo.captcha.request-mobile-param-name=m",
                "elnovo.captcha.request-extra-param-name=x"})
@Import({TestBeans.class, RequestParamNameTests.RecordingConfiguration.class})
class RequestParamNameTests {

    // Static, so the test can read what the bean added. It is a copy-on-write list because server
    // request threads append to it while the test thread reads it.
    static final List<CaptchaVO> PRODUCED = new CopyOnWriteArrayList<>();

    @TestConfiguration(proxyBeanMethods = false)
    static class RecordingConfiguration {

        @Bean
        ImageCaptchaProcessor recordingImageCaptchaProcessor(CaptchaGeneratorManager manager, CaptchaProperties properties, CaptchaCache cache) {
            // Records the bound CaptchaVO before it delegates, so production itself is unchanged.
            return new ImageCaptchaProcessor(manager, properties, cache) {
                @Override
                public Response produce(CaptchaVO captchaVO) {
                    PRODUCED.add(captchaVO);
                    return super.produce(captchaVO);
                }
            };
        }
    }

    @LocalServerPort
    private int port;

    @Autowired
    private TestBeans.SessionCodes sessionCodes;

    @Test
    void renamedParametersCarryTheFlowAndExtraData() throws Exception {
        CaptchaClient client = new CaptchaClient(port);
        // The x value is JSON that is parsed into the extra-data map. The number 1 arrives as the
        // Integer 1, which is why Map.of("scene", "login", "n", 1) matches it.
        client.post("image/code", "m", "13800000009", "x", "{\"scene\":\"login\",\"n\":1}");
        CaptchaVO vo = PRODUCED.get(PRODUCED.size() - 1);
        assertThat(vo.getMobile()).isEqualTo("13800000009");
        assertThat(vo.getExtraData()).isEqualTo(Map.of("scene", "login", "n", 1));

        // An empty x parameter gives an empty extra-data map.
        JsonNode data = client.post("image/code", "x", "").get("data");
        assertThat(PRODUCED.get(PRODUCED.size() - 1).getExtraData()).isEmpty();

        String token = data.get("token").asText();
        String answer = CaptchaClient.encrypt(sessionCodes.get(token).getCode(), data.get("secretKey").asText());
        JsonNode checked = client.post("image/check", "t", token, "d", answer);
        assertThat(checked.get("code").asInt()).isEqualTo(901);
        String validate = checked.get("data").get("validate").asText();
        // The default names token and validate are not read, so the server reports 911. The same
        // values under t and v then succeed with 901, which also shows that the failed call did
        // not use up the validate value.
        assertThat(client.post("image/validate", "token", token, "validate", validate).get("code").asInt()).isEqualTo(911);
        assertThat(client.post("image/validate", "t", token, "v", validate).get("code").asInt()).isEqualTo(901);
    }
}
