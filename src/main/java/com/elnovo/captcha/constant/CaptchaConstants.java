package com.elnovo.captcha.constant;

import java.util.function.BinaryOperator;

/**
 * 验证码常量
 */
public class CaptchaConstants {

    /**
     * 确定缓存key的方式
     */
    public static final BinaryOperator<String> DETERMINE_CACHE_KEY = (prefix, key) -> String.format("%s%s", prefix, key);

    /**
     * 默认请求缓存验证码Key参数名称
     */
    public static final String DEFAULT_REQUEST_TOKEN_PARAM_NAME = "token";

    /**
     * 默认请求参数名称
     */
    public static final String DEFAULT_REQUEST_DATA_PARAM_NAME = "data";

    /**
     * 默认校验结果参数名称
     */
    public static final String DEFAULT_REQUEST_VALIDATE_PARAM_NAME = "validate";

    /**
     * 默认请求手机号参数名称
     */
    public static final String DEFAULT_REQUEST_MOBIL_PARAM_NAME = "mobile";

    /**
     * 默认请求额外参数名称
     */
    public static final String DEFAULT_REQUEST_EXTRA_PARAM_NAME = "extraData";

    /**
     * 资源路径分隔符
     */
    public static final String PATH_SEPARATOR = "/";

    /**
     * classpath:标识
     */
    public static final String CLASS_PATH = "classpath:";

    /**
     * 系统键
     */
    public static final String OS_KEY = "OS";

    /**
     * Windows
     */
    public static final String WINDOWS = "Windows";
}
