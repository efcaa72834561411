/*
 * Renders the character image captcha. It fills a light random background, draws one dark random
 * line per character, then places the characters in equal columns with small random shifts. With
 * width 120, height 40 and a four-character code: columns are 120/5 = 24 px wide, the font is
 * 40*7/10 = 28 pt bold, and character i starts at 12 + 24*i plus 0..6 px.
 */
package com.elnovo.captcha.toolkit;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * 字符图片验证码绘制
 */
public class ImageUtil {

    /**
     * 在浅色底图上绘制验证码字符与少量干扰线
     *
     * @param width  宽
     * @param height 高
     * @param code   验证码
     * @return 图片
     */
    public static BufferedImage getBufferedImage(int width, int height, String code) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Each channel is 220..250, which keeps the background light so the dark strokes and text
        // stand out.
        graphics.setColor(new Color(RandomUtils.getRandomInt(220, 250), RandomUtils.getRandomInt(220, 250), RandomUtils.getRandomInt(220, 250)));
        graphics.fillRect(0, 0, width, height);
        graphics.setStroke(new BasicStroke(1.5F));
        // The noise lines are drawn before the text, so the characters are painted over them.
        for (int i = 0; i < code.length(); i++) {
            graphics.setColor(randomDarkColor());
            graphics.drawLine(RandomUtils.getRandomInt(0, width), RandomUtils.getRandomInt(0, height),
                    RandomUtils.getRandomInt(0, width), RandomUtils.getRandomInt(0, height));
        }
        // Dividing by length+1 leaves half a column of margin on each side.
        int charWidth = width / (code.length() + 1);
        graphics.setFont(new Font(Font.SANS_SERIF, Font.BOLD, height * 7 / 10));
        // Adding ascent minus descent to the height and halving it centres the glyph box
        // vertically on the baseline.
        int baseline = (height + graphics.getFontMetrics().getAscent() - graphics.getFontMetrics().getDescent()) / 2;
        for (int i = 0; i < code.length(); i++) {
            graphics.setColor(randomDarkColor());
            graphics.drawString(String.valueOf(code.charAt(i)), charWidth / 2 + i * charWidth + RandomUtils.getRandomInt(0, charWidth / 4), baseline);
        }
        graphics.dispose();
        return image;
    }

    /**
     * Channels of 0..120 keep every stroke dark against the 220..250 background.
     */
    private static Color randomDarkColor() {
        return new Color(RandomUtils.getRandomInt(0, 120), RandomUtils.getRandomInt(0, 120), RandomUtils.getRandomInt(0, 120));
    }
}
