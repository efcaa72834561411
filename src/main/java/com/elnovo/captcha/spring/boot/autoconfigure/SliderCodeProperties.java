/*
 * Holds the slider captcha settings as a Lombok bean. They are a pixel tolerance, a grayscale
 * amount, an image file suffix and three image directories that default to classpath locations.
 */
package com.elnovo.captcha.spring.boot.autoconfigure;

import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Data
public class SliderCodeProperties {

    private static final Logger log = LoggerFactory.getLogger(SliderCodeProperties.class);

    /**
     * 误差范围
     */
    public Integer slipOffset = 2;

    /**
     * 灰度范围
     */
    private Integer grayscale = 5;

    /**
     * 图片后缀
     */
    private String imageSuffix = "png";

    /**
     * 原始图片存储路径
     */
    private String originalImageDirectory = "classpath:static/image/slider/original";

    /**
     * 模板图片存储路径
     */
    private String templateImageDirectory = "classpath:static/image/slider/template";

    /**
     * 验证码图片存储路径
     */
    private String codeImageDirectory = "classpath:static/image/slider/code";
}
