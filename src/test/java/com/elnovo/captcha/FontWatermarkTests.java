/*
 * Enables the text watermark and makes the click-word text black, then checks that pure white
 * pixels appear in the bottom-right corner of a click-word background.
 */
package com.elnovo.captcha;

import static org.assertj.core.api.Assertions.assertThat;

import java.awt.image.BufferedImage;

import example.ExampleApplication;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;

@SpringBootTest(classes = ExampleApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"elnovo.captcha.watermark.enable=true", "elnovo.captcha.watermark.type=FONT",
                "elnovo.captcha.click-word.font-color-random=false"})
class FontWatermarkTests {

    @LocalServerPort
    private int port;

    @Test
    void whiteTextIsDrawnAtTheBottomRight() throws Exception {
        BufferedImage background = CaptchaClient.png(new CaptchaClient(port).post("click_word/code").get("data").get("background"));
        // The placeholder backgrounds hold no white and the words are black: white is the watermark.
        int white = 0;
        // The scan covers a 60 x 20 pixel box at the bottom-right corner.
        for (int x = background.getWidth() - 60; x < background.getWidth(); x++) {
            for (int y = background.getHeight() - 20; y < background.getHeight(); y++) {
                // Masking with 0xffffff drops the alpha byte, so only pure white RGB counts.
                white += (background.getRGB(x, y) & 0xffffff) == 0xffffff ? 1 : 0;
            }
        }
        assertThat(white).isPositive();
    }
}
