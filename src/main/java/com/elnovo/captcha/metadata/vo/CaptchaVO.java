/*
 * Carries a captcha token, client data, validate string and mobile through Lombok accessors and a
 * builder; extraData starts as an empty insertion-ordered map.
 */
package com.elnovo.captcha.metadata.vo;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class CaptchaVO {

    private String token;

    private String data;

    private String validate;

    private String mobile;

    @Builder.Default
    private Map<String, Object> extraData = new LinkedHashMap<>();
}
