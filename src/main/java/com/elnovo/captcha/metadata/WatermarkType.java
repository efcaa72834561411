package com.elnovo.captcha.metadata;

/**
 * <p>
 * 水印类型
 * </p>
 */
public enum WatermarkType {

    /**
     * 文本
     */
    FONT,

    /**
     * 图片
     */
    IMAGE
}
