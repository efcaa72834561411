/*
 * Draws bold white text from the config onto the given image near its bottom-right corner. It
 * writes into that image and returns the same object. The x position is pulled left by a width
 * estimate from getEnOrChLength.
 */
package com.elnovo.captcha.watermark;

import com.elnovo.captcha.spring.boot.autoconfigure.WatermarkProperties;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;

public class FontWatermark implements CaptchaWatermark {

    @Override
    public BufferedImage fill(BufferedImage backgroundImage, WatermarkProperties config) {
        int height = backgroundImage.getHeight();
        int width = backgroundImage.getWidth();
        Graphics backgroundGraphics = backgroundImage.getGraphics();
        String text = config.getText();
        // The font uses half the configured size, and the same half sets the baseline height
        // below.
        Font watermark = new Font(config.getFontType(), Font.BOLD, config.getFontSize() / 2);
        backgroundGraphics.setFont(watermark);
        backgroundGraphics.setColor(Color.white);
        // Example: fontSize 20, width 300, text "ab" gives x = 300 - (5 + 16) = 279 and y = height
        // - 10 + 7 = height - 3.
        backgroundGraphics.drawString(text, width - getEnOrChLength(text, config),
                height - config.getFontSize() / 2 + 7);
        backgroundGraphics.dispose();
        return backgroundImage;
    }

    /**
     * A character whose UTF-8 form takes more than one byte counts as wide, at half the font size.
     * The 5 is added once, and each single-byte character adds 8 pixels.
     */
    private int getEnOrChLength(String s, WatermarkProperties config) {
        int enCount = 0;
        int chCount = 0;
        for (int i = 0; i < s.length(); i++) {
            // 不等于1说明是中文
            int length = String.valueOf(s.charAt(i)).getBytes(StandardCharsets.UTF_8).length;
            if (length > 1) {
                chCount++;
            } else {
                enCount++;
            }
        }
        int chOffset = config.getFontSize() / 2 * chCount + 5;
        int enOffset = enCount * 8;
        return chOffset + enOffset;
    }
}
