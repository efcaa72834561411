package com.elnovo.captcha.watermark;

import com.elnovo.captcha.spring.boot.autoconfigure.WatermarkProperties;

import java.awt.image.BufferedImage;

/**
 * Draws a watermark onto a captcha image, configured by WatermarkProperties.
 */
public interface CaptchaWatermark {
    /**
     * 设置水印
     *
     * @param backgroundImage 背景图
     * @param config          水印配置
     * @return 前景图
     */
    BufferedImage fill(BufferedImage backgroundImage, WatermarkProperties config);

}
