package com.elnovo.captcha.metadata.dto;

import lombok.Builder;
import lombok.Data;
import lombok.ToString;

/**
 * 校验成功的结果, validate 用于后续的二次校验
 */
@Data
@Builder
@ToString
public class ValidateCaptchaDTO {

    /**
     * 校验结果
     */
    private Boolean result;

    /**
     * 验证码标识
     */
    private String token;

    /**
     * 二次校验凭证
     */
    private String validate;
}
