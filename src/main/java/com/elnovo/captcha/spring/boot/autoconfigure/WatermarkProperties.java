package com.elnovo.captcha.spring.boot.autoconfigure;

import com.elnovo.captcha.enums.WatermarkType;

import lombok.Data;

/**
 * 水印配置, 绑定在 elnovo.captcha.watermark 下
 */
@Data
public class WatermarkProperties {

    /**
     * 是否启用水印
     */
    private boolean enable = false;

    /**
     * 水印类型
     */
    private WatermarkType type = WatermarkType.FONT;

    /**
     * 文字水印内容
     */
    private String text = "elnovo";

    /**
     * 文字水印字体
     */
    private String fontType = "SansSerif";

    /**
     * 文字水印字号
     */
    private Integer fontSize = 20;

    /**
     * 图片水印路径, 可用 classpath: 前缀
     */
    private String image;

    /**
     * 图片水印距右下角的偏移
     */
    private Integer offset = 10;
}
