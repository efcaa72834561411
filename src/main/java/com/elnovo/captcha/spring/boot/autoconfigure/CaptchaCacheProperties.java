package com.elnovo.captcha.spring.boot.autoconfigure;

import java.time.Duration;

import lombok.Data;

/**
 * 验证码缓存配置, 绑定在 elnovo.captcha.cache 下
 */
@Data
public class CaptchaCacheProperties {

    /**
     * 缓存 key 前缀
     */
    private String prefix = "elnovo:captcha:";

    /**
     * 验证码有效期
     */
    private Duration timeout = Duration.ofMinutes(5);
}
