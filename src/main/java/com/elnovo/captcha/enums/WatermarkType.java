/*
 * Two watermark kinds: text drawn with a font, or an image.
 */
package com.elnovo.captcha.enums;

public enum WatermarkType {
    /**
     * 文字水印
     */
    FONT,
    /**
     * 图片水印
     */
    IMAGE
}
