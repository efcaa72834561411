/*
 * Carries what a client receives for a new captcha: both images, the token, type, secret key,
 * slide Y and lifetime in seconds. CaptchaCode.toResult fills it through the Lombok builder.
 */
package com.elnovo.captcha.metadata.dto;

import lombok.Builder;
import lombok.Data;
import lombok.ToString;

@Data
@Builder
@ToString
@SuppressWarnings("unused")
public class CaptchaDTO {

    /**
     * 底层图像
     */
    private String background;

    /**
     * 前景图像
     */
    private String front;

    /**
     * 验证码标识
     */
    private String token;

    /**
     * 验证码类型, 参考 {@link com.elnovo.captcha.enums.CaptchaType}
     */
    private String type;

    /**
     * 秘钥
     */
    private String secretKey;

    /**
     * 滑动验证码的随机小方块Y坐标
     */
    private Integer slideY;

    /**
     * 有效期(s)
     */
    private Long expireIn;
}
