/*
 * Runs each captcha type end to end against the example application on a random port. Tests read
 * the server's expected answer for a token from the SessionCodes test bean, encrypt an answer with
 * the issued secretKey and post it to check, then validate. The expected reply codes are: 901 for
 * success, 956 for a wrong answer or validate, 951 once a token is used up or unknown, 911 for
 * blank input, 958 for validate before a passed check, and 999 for undecryptable data.
 */
package com.elnovo.captcha;

import static org.assertj.core.api.Assertions.assertThat;

import com.elnovo.captcha.core.CaptchaCode;
import com.elnovo.captcha.metadata.MarkPoint;
import com.elnovo.captcha.spring.boot.autoconfigure.CaptchaProperties;
import com.elnovo.captcha.toolkit.JsonUtil;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.stream.Collectors;

import example.ExampleApplication;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.context.annotation.Import;

@SpringBootTest(classes = ExampleApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@Import(TestBeans.class)
class CaptchaFlowTests {

    @LocalServerPort
    private int port;

    @Autowired
    private TestBeans.SessionCodes sessionCodes;

    @Autowired
    private CaptchaProperties properties;

    private CaptchaClient client;

    /**
     * A new client per test means a new cookie jar and a new server session.
     */
    @BeforeEach
    void newSession() {
        client = new CaptchaClient(port);
    }

    @Test
    void imageCodeIsCheckedIgnoringCaseThenValidatedOnce() throws Exception {
        JsonNode data = client.post("image/code").get("data");
        assertThat(data.get("type").asText()).isEqualTo("IMAGE");
        // 300 seconds equals the default cache timeout of five minutes.
        assertThat(data.get("expireIn").asLong()).isEqualTo(300);
        BufferedImage background = CaptchaClient.png(data.get("background"));
        assertThat(background.getWidth()).isEqualTo(properties.getImage().getWidth());
        assertThat(background.getHeight()).isEqualTo(properties.getImage().getHeight());

        String token = data.get("token").asText();
        // Lower-casing the stored code checks that the comparison ignores case.
        String answer = sessionCodes.get(token).getCode().toLowerCase();
        JsonNode validate = checkAndValidate("image", token, CaptchaClient.encrypt(answer, data.get("secretKey").asText()));
        // A second validate with the same token gets 951, because a successful validate uses up
        // the token.
        assertThat(client.post("image/validate", "token", token, "validate", validate.asText()).get("code").asInt()).isEqualTo(951);
    }

    @Test
    void sliderAcceptsTheCutRowAndXWithinSlipOffset() throws Exception {
        JsonNode data = client.post("slider/code").get("data");
        String token = data.get("token").asText();
        int slideY = data.get("slideY").asInt();
        // For the slider, the stored code is the cut position as MarkPoint JSON, and its y is the
        // slideY sent to the client.
        MarkPoint cut = JsonUtil.json2Object(sessionCodes.get(token).getCode(), MarkPoint.class);
        assertThat(cut.getY()).isEqualTo(slideY);

        // The template's square part spans 4..38 x 12..46: its middle is grey in the background
        // and carries the piece, at row slideY, in the front.
        BufferedImage background = CaptchaClient.png(data.get("background"));
        // The middle of the 4..38 x 12..46 square is (21, 29) from the cut corner.
        Color hole = new Color(background.getRGB(cut.x + 21, cut.y + 29));
        assertThat(hole.getRed()).isEqualTo(hole.getGreen()).isEqualTo(hole.getBlue());
        BufferedImage front = CaptchaClient.png(data.get("front"));
        assertThat(front.getHeight()).isEqualTo(background.getHeight());
        // Shifting right by 24 bits keeps only the alpha byte: 255 is opaque and 0 is transparent.
        assertThat(front.getRGB(21, slideY + 29) >>> 24).isEqualTo(255);
        // A row half the image height away, wrapped with %, lies outside the piece and must be
        // transparent.
        assertThat(front.getRGB(21, (slideY + 29 + front.getHeight() / 2) % front.getHeight()) >>> 24).isZero();

        // An x exactly slipOffset past the cut is still accepted, so the tolerance includes its
        // edge.
        String answer = JsonUtil.toJsonString(new MarkPoint(cut.x + properties.getSlider().getSlipOffset(), slideY));
        checkAndValidate("slider", token, CaptchaClient.encrypt(answer, data.get("secretKey").asText()));
    }

    @Test
    void clickWordAcceptsClicksWithinFontSizeInHintOrder() throws Exception {
        JsonNode data = client.post("click_word/code").get("data");
        String token = data.get("token").asText();
        String hint = data.get("front").asText();
        // With the default wordTotalCount of 4, the hint holds 3 distinct words.
        assertThat(hint.chars().distinct().count()).isEqualTo(properties.getClickWord().getWordTotalCount() - 1);
        List<MarkPoint> points = JsonUtil.json2Object(sessionCodes.get(token).getCode(), new TypeReference<List<MarkPoint>>() { });
        assertThat(points).hasSize(hint.length());

        int fontSize = properties.getClickWord().getFontSize();
        // Moving each click by +fontSize in x and -fontSize in y puts it at the edge of the
        // tolerance, sent in hint order.
        List<MarkPoint> clicks = points.stream().map(p -> new MarkPoint(p.x + fontSize, p.y - fontSize)).collect(Collectors.toList());
        checkAndValidate("click_word", token, CaptchaClient.encrypt(JsonUtil.toJsonString(clicks), data.get("secretKey").asText()));
    }

    @Test
    void wrongAnswerFailsAndUsesUpTheToken() throws Exception {
        JsonNode data = client.post("image/code").get("data");
        String token = data.get("token").asText();
        String key = data.get("secretKey").asText();
        String answer = sessionCodes.get(token).getCode();
        assertThat(client.post("image/check", "token", token, "data", CaptchaClient.encrypt(answer + "x", key)).get("code").asInt()).isEqualTo(956);
        // The correct answer now gets 951, because the failed check already used up the token.
        assertThat(client.post("image/check", "token", token, "data", CaptchaClient.encrypt(answer, key)).get("code").asInt()).isEqualTo(951);
    }

    @Test
    void blankDataAndUnknownTokenAreRefused() throws Exception {
        String token = client.post("image/code").get("data").get("token").asText();
        assertThat(client.post("image/check", "token", token, "data", "").get("code").asInt()).isEqualTo(911);
        // An unknown token is treated like a used one and gets 951.
        assertThat(client.post("image/check", "token", "unknown", "data", "x").get("code").asInt()).isEqualTo(951);
    }

    @Test
    void undecryptableDataIsAnError() throws Exception {
        String token = client.post("image/code").get("data").get("token").asText();
        // "not-aes" cannot be decoded and decrypted, which gives 999 rather than a wrong-answer
        // code.
        assertThat(client.post("image/check", "token", token, "data", "not-aes").get("code").asInt()).isEqualTo(999);
    }

    @Test
    void validateNeedsAPassedCheckAndTheSameValidate() throws Exception {
        String unchecked = client.post("image/code").get("data").get("token").asText();
        // A blank validate is rejected as input with 911 before the token's state is checked.
        assertThat(client.post("image/validate", "token", unchecked, "validate", "").get("code").asInt()).isEqualTo(911);
        assertThat(client.post("image/validate", "token", unchecked, "validate", "x").get("code").asInt()).isEqualTo(958);

        JsonNode data = client.post("image/code").get("data");
        String token = data.get("token").asText();
        String answer = CaptchaClient.encrypt(sessionCodes.get(token).getCode(), data.get("secretKey").asText());
        String validate = client.post("image/check", "token", token, "data", answer).get("data").get("validate").asText();
        assertThat(client.post("image/validate", "token", token, "validate", validate + "x").get("code").asInt()).isEqualTo(956);
        // A wrong validate uses up the token, so the correct value afterwards gets 951.
        assertThat(client.post("image/validate", "token", token, "validate", validate).get("code").asInt()).isEqualTo(951);
    }

    @Test
    void sliderRefusesXBeyondSlipOffset() throws Exception {
        JsonNode data = client.post("slider/code").get("data");
        String token = data.get("token").asText();
        MarkPoint cut = JsonUtil.json2Object(sessionCodes.get(token).getCode(), MarkPoint.class);
        // One pixel beyond the tolerance on the left side of the cut.
        String answer = JsonUtil.toJsonString(new MarkPoint(cut.x - properties.getSlider().getSlipOffset() - 1, cut.y));
        assertThat(client.post("slider/check", "token", token, "data", CaptchaClient.encrypt(answer, data.get("secretKey").asText())).get("code").asInt()).isEqualTo(956);
    }

    @Test
    void clickWordRefusesAClickBeyondFontSizeOrTooFewClicks() throws Exception {
        JsonNode data = client.post("click_word/code").get("data");
        String token = data.get("token").asText();
        List<MarkPoint> points = JsonUtil.json2Object(sessionCodes.get(token).getCode(), new TypeReference<List<MarkPoint>>() { });
        // Moving only the last point by fontSize+1 is enough to fail the whole answer.
        points.get(points.size() - 1).y += properties.getClickWord().getFontSize() + 1;
        assertThat(client.post("click_word/check", "token", token, "data", CaptchaClient.encrypt(JsonUtil.toJsonString(points), data.get("secretKey").asText())).get("code").asInt()).isEqualTo(956);

        data = client.post("click_word/code").get("data");
        token = data.get("token").asText();
        points = JsonUtil.json2Object(sessionCodes.get(token).getCode(), new TypeReference<List<MarkPoint>>() { });
        // Every hinted word must be clicked; one click fewer is refused.
        String fewer = JsonUtil.toJsonString(points.subList(0, points.size() - 1));
        assertThat(client.post("click_word/check", "token", token, "data", CaptchaClient.encrypt(fewer, data.get("secretKey").asText())).get("code").asInt()).isEqualTo(956);
    }

    /**
     * Checks the answer, then passes validate once; returns the validate value.
     */
    private JsonNode checkAndValidate(String type, String token, String data) throws Exception {
        // The check reply must hold result true and echo the token, and its validate value must
        // then pass validate once with code 901.
        JsonNode checked = client.post(type + "/check", "token", token, "data", data);
        assertThat(checked.get("code").asInt()).isEqualTo(901);
        assertThat(checked.get("data").get("result").asBoolean()).isTrue();
        assertThat(checked.get("data").get("token").asText()).isEqualTo(token);
        JsonNode validate = checked.get("data").get("validate");
        assertThat(client.post(type + "/validate", "token", token, "validate", validate.asText()).get("code").asInt()).isEqualTo(901);
        return validate;
    }
}
