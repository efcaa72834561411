/*
 * Wraps a single shared Jackson mapper. Serialising failures throw CaptchaException, while parse
 * failures are logged at debug level and return null, so callers must handle a null result.
 */
package com.elnovo.captcha.toolkit;

import com.elnovo.captcha.exception.CaptchaException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JSON 工具, 解析失败时返回 null
 */
public class JsonUtil {

    /**
     * Failed parses are logged only at debug level, so a stream of bad input stays quiet at normal
     * log levels.
     */
    private static final Logger log = LoggerFactory.getLogger(JsonUtil.class);

    /**
     * 共用的 ObjectMapper: 支持 Java 时间类型, 忽略未知属性
     */
    public static final ObjectMapper OBJECT_MAPPER = new ObjectMapper()
            .registerModule(new JavaTimeModule())
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static String toJsonString(Object value) {
        try {
            return OBJECT_MAPPER.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new CaptchaException("JSON 序列化失败", e);
        }
    }

    public static <T> T json2Object(String json, Class<T> clazz) {
        try {
            return OBJECT_MAPPER.readValue(json, clazz);
        } catch (JsonProcessingException e) {
            log.debug("JSON 解析失败: {}", json, e);
            return null;
        }
    }

    /**
     * The TypeReference form keeps generic types such as List<MarkPoint>, which a Class argument
     * cannot express.
     */
    public static <T> T json2Object(String json, TypeReference<T> typeReference) {
        try {
            return OBJECT_MAPPER.readValue(json, typeReference);
        } catch (JsonProcessingException e) {
            log.debug("JSON 解析失败: {}", json, e);
            return null;
        }
    }
}
