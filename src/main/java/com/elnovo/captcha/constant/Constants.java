/*
 * Shared string constants for image-name and location delimiters, the path separator, the png
 * format, image suffixes and plugin type names.
 */
package com.elnovo.captcha.constant;

public class Constants {

    /**
     * 图片命名分隔符
     */
    public static final String IMAGE_NAME_DELIMITER="&";


    public static final String LOCATION_DELIMITER="_";

    /**
     * 路径格式分隔符
     */
    public static final String PATH_SEPARATOR = "/";

    /**
     * 图片格式
     */
    public static final String IMAGE_TYPE = "png";

    public static final String SRC_SUFFIX = "temp";
    public static final String MARK_SUFFIX = "mark";

    public static final String PLUGIN_IMAGE = "image";

    /**
     * 滑块验证码
     */
    public static final String PLUGIN_SLIDER = "slider";

    /**
     * 文字点选/文字校验
     */
    public static final String PLUGIN_WORD = "word";

}
