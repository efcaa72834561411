/*
 * Reads the captcha fields from request parameters whose names are configured in CaptchaProperties
 * and packs them into a CaptchaVO. Token, data, validate and mobile pass through as raw strings,
 * and each is null when its parameter is absent. Only the extra parameter is parsed, from a JSON
 * object into a map.
 */
package com.elnovo.captcha.converters;

import com.fasterxml.jackson.core.type.TypeReference;
import com.elnovo.captcha.metadata.vo.CaptchaVO;
import com.elnovo.captcha.spring.boot.autoconfigure.CaptchaProperties;
import com.elnovo.captcha.toolkit.JsonUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.util.StringUtils;

/**
 * 请求参数-转换器
 */
public class DefaultRequestConverter implements RequestConverter {

    private final CaptchaProperties captchaProperties;

    public DefaultRequestConverter(CaptchaProperties captchaProperties) {
        this.captchaProperties = captchaProperties;
    }

    @Override
    public CaptchaVO convert(HttpServletRequest request) {
        // getParameter reads the query string and form-encoded bodies, not JSON bodies.
        String token = request.getParameter(captchaProperties.getRequestTokenParamName());
        String data = request.getParameter(captchaProperties.getRequestDataParamName());
        String validate = request.getParameter(captchaProperties.getRequestValidateParamName());
        String mobile = request.getParameter(captchaProperties.getRequestMobileParamName());

        String parameterExtraData = request.getParameter(captchaProperties.getRequestExtraParamName());
        // This default keeps extraData non-null when the parameter is missing or blank.
        Map<String, Object> extraData = new HashMap<>(2);
        if (StringUtils.hasText(parameterExtraData)) {
            // For example, extraData={"scene":"login"} yields a map holding scene mapped to login.
            extraData = JsonUtil.json2Object(parameterExtraData, new TypeReference<Map<String, Object>>() {
            });
        }

        return CaptchaVO.builder()
                .token(token)
                .data(data)
                .validate(validate)
                .mobile(mobile)
                .extraData(extraData)
                .build();
    }
}
