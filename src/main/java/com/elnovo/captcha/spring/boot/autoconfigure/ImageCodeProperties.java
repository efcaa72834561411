package com.elnovo.captcha.spring.boot.autoconfigure;

import lombok.Data;

/**
 * 图片验证码配置, 绑定在 elnovo.captcha.image 下
 */
@Data
public class ImageCodeProperties {

    /**
     * 图片宽度
     */
    private Integer width = 120;

    /**
     * 图片高度
     */
    private Integer height = 40;

    /**
     * 验证码长度
     */
    private Integer length = 4;
}
