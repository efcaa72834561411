/*
 * Checks the SMS captcha end to end against a running server. TestBeans captures every code that
 * is "sent", so the tests can read it back. Each test passes an image captcha first through
 * requestSms, whose token and validate value are the price of asking for an SMS code. The test
 * then sends that code, encrypted with the returned secret key, to sms/validate or sms/check.
 * Every test uses its own mobile number because SENT_SMS is static and shared across the whole
 * run. The response codes asserted here are 901 for success, 951, 956, 958, 959 and 960 for the
 * SMS failures, and 911 and 999 for request problems.
 */
package com.elnovo.captcha;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import example.ExampleApplication;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.context.annotation.Import;

@SpringBootTest(classes = ExampleApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@Import(TestBeans.class)
class SmsCaptchaTests {

    @LocalServerPort
    private int port;

    @Autowired
    private TestBeans.SessionCodes sessionCodes;

    private CaptchaClient client;

    @BeforeEach
    void newSession() {
        client = new CaptchaClient(port);
    }

    @Test
    void passedCaptchaGetsAnSmsCodeThatValidatesOnce() throws Exception {
        String mobile = "13800000001";
        JsonNode response = requestSms(mobile);
        assertThat(response.get("code").asInt()).isEqualTo(901);
        JsonNode data = response.get("data");
        // The SMS token is the mobile number itself, and the code lives for 300 seconds.
        assertThat(data.get("token").asText()).isEqualTo(mobile);
        assertThat(data.get("expireIn").asLong()).isEqualTo(300);
        String sent = TestBeans.SENT_SMS.get(mobile);
        assertThat(sent).matches("\\d{6}");
        // The sent code must reach the phone only and never appear in the HTTP response.
        assertThat(response.toString()).doesNotContain(sent);

        String answer = CaptchaClient.encrypt(sent, data.get("secretKey").asText());
        assertThat(client.post("sms/validate", "token", mobile, "data", answer).get("code").asInt()).isEqualTo(901);
        // The first validate uses up the code, so repeating it gives 951.
        assertThat(client.post("sms/validate", "token", mobile, "data", answer).get("code").asInt()).isEqualTo(951);
    }

    @Test
    void wrongSmsCodeFailsAndUsesItUp() throws Exception {
        String mobile = "13800000002";
        String key = requestSms(mobile).get("data").get("secretKey").asText();
        String sent = TestBeans.SENT_SMS.get(mobile);
        // Changes only the first digit, between 0 and 1, so the code still has 6 digits but
        // differs. For example, 482913 becomes 082913, and 012345 becomes 112345.
        String wrong = sent.charAt(0) == '0' ? "1" + sent.substring(1) : "0" + sent.substring(1);
        assertThat(client.post("sms/validate", "token", mobile, "data", CaptchaClient.encrypt(wrong, key)).get("code").asInt()).isEqualTo(956);
        // A single wrong attempt spends the code, so the correct code afterwards gets 951.
        assertThat(client.post("sms/validate", "token", mobile, "data", CaptchaClient.encrypt(sent, key)).get("code").asInt()).isEqualTo(951);
    }

    @Test
    void smsCodeCanBeCheckedLikeOtherTypes() throws Exception {
        String mobile = "13800000003";
        String key = requestSms(mobile).get("data").get("secretKey").asText();
        JsonNode checked = client.post("sms/check", "token", mobile, "data", CaptchaClient.encrypt(TestBeans.SENT_SMS.get(mobile), key));
        assertThat(checked.get("code").asInt()).isEqualTo(901);
        assertThat(checked.get("data").get("validate").asText()).isNotBlank();
    }

    @Test
    void newRequestWhileCodeIsCachedIsRefusedAndKeepsTheSentCode() throws Exception {
        String mobile = "13800000004";
        String key = requestSms(mobile).get("data").get("secretKey").asText();
        String sent = TestBeans.SENT_SMS.get(mobile);
        // A second request for the same mobile while the first code is cached is refused with 959.
        // The first code still validates.
        assertThat(requestSms(mobile).get("code").asInt()).isEqualTo(959);
        assertThat(client.post("sms/validate", "token", mobile, "data", CaptchaClient.encrypt(sent, key)).get("code").asInt()).isEqualTo(901);
    }

    @Test
    void smsNeedsAPassedEarlierCaptchaAndAWellFormedMobile() throws Exception {
        String unchecked = client.post("image/code").get("data").get("token").asText();
        // In order, the failures are: an image token that was never checked (958), an unknown
        // token (951), missing token and validate (911), a mobile that starts with 12 (960), and
        // an empty mobile (999).
        assertThat(client.post("sms/code", "token", unchecked, "validate", "x", "mobile", "13800000005").get("code").asInt()).isEqualTo(958);
        assertThat(client.post("sms/code", "token", "unknown", "validate", "x", "mobile", "13800000005").get("code").asInt()).isEqualTo(951);
        assertThat(client.post("sms/code", "mobile", "13800000005").get("code").asInt()).isEqualTo(911);
        assertThat(requestSms("12800000005").get("code").asInt()).isEqualTo(960);
        assertThat(requestSms("").get("code").asInt()).isEqualTo(999);
        // No failed request may reach the sender.
        assertThat(TestBeans.SENT_SMS).doesNotContainKeys("13800000005", "12800000005");
    }

    /**
     * Passes an image captcha, then asks for an SMS code with its token and validate.
     */
    private JsonNode requestSms(String mobile) throws Exception {
        JsonNode image = client.post("image/code").get("data");
        String token = image.get("token").asText();
        // The image code is read from the server-side session through SessionCodes, because the
        // response does not contain it.
        String answer = CaptchaClient.encrypt(sessionCodes.get(token).getCode(), image.get("secretKey").asText());
        String validate = client.post("image/check", "token", token, "data", answer).get("data").get("validate").asText();
        return client.post("sms/code", "token", token, "validate", validate, "mobile", mobile);
    }
}
