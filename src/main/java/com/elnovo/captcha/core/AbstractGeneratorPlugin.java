/*
 * Base for generator plugins, holding the captcha properties plus the watermark settings and
 * base-image count read from them once in the constructor. It gives subclasses three helpers: the
 * cache timeout in seconds, watermarking through a static registry of strategies keyed by
 * WatermarkType, and a list of the base-image files with a given suffix in a directory.
 * refreshCaptchaCache does nothing here unless a subclass overrides it.
 */
package com.elnovo.captcha.core;

import com.elnovo.captcha.cache.RefreshCaptchaCache;
import com.elnovo.captcha.enums.WatermarkType;
import com.elnovo.captcha.spring.boot.autoconfigure.CaptchaCacheProperties;
import com.elnovo.captcha.spring.boot.autoconfigure.CaptchaProperties;
import com.elnovo.captcha.spring.boot.autoconfigure.WatermarkProperties;
import com.elnovo.captcha.toolkit.FileUtils;
import com.elnovo.captcha.watermark.CaptchaWatermark;
import com.elnovo.captcha.watermark.FontWatermark;
import com.elnovo.captcha.watermark.ImageWatermark;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 抽象验证码生成器, 各个类型的验证码最终都必须实现该类
 */
public abstract class AbstractGeneratorPlugin implements GeneratorPlugin, RefreshCaptchaCache {

    private static final Logger log = LoggerFactory.getLogger(AbstractGeneratorPlugin.class);

    /**
     * 水印策略注册
     */
    protected static final Map<WatermarkType, CaptchaWatermark> WATERMARK = new HashMap<>();

    static {
        // Filled once at class load and shared by every plugin instance; a type with no entry
        // leaves images without a watermark.
        WATERMARK.put(WatermarkType.FONT, new FontWatermark());
        WATERMARK.put(WatermarkType.IMAGE, new ImageWatermark());
    }

    /**
     * The watermark settings and image count are captured here and kept for the plugin's lifetime.
     */
    protected AbstractGeneratorPlugin(CaptchaProperties config) {
        this.captchaProperties = config;
        this.totalImages = config.getTotalImages();
        this.watermarkProperties = config.getWatermark();
    }

    /**
     * 验证码配置
     */
    protected final CaptchaProperties captchaProperties;

    /**
     * 水印配置
     */
    protected final WatermarkProperties watermarkProperties;

    /**
     * 底图数量
     */
    protected final Integer totalImages;

    /**
     * 获取验证码缓存过期时间
     *
     * @return 过期时间(秒)
     */
    protected long getTimeout() {
        CaptchaCacheProperties cacheConfig = captchaProperties.getCache();
        // A timeout of 2 minutes gives 120.
        return cacheConfig.getTimeout().toSeconds();
    }

    /**
     * 验证码设置水印
     *
     * @param backgroundImage 原底图
     * @return 添加完水印的底图
     */
    protected BufferedImage setWatermark(BufferedImage backgroundImage) {
        // When watermarking is disabled, the original image is returned untouched.
        if (!watermarkProperties.isEnable()) {
            return backgroundImage;
        }
        CaptchaWatermark watermark = WATERMARK.get(watermarkProperties.getType());
        if (watermark == null) {
            return backgroundImage;
        }
        return watermark.fill(backgroundImage, watermarkProperties);
    }

    /**
     * 从指定路径获取图片数组(绝对路径)
     *
     * @param imageDirectory 图片路径
     * @param imageSuffix    图片后缀
     * @return 图片绝对资源路径数组
     */
    public String[] getImagesAbsPaths(String imageDirectory, String imageSuffix) {
        String originalAbsPath = FileUtils.getAbsPath(imageDirectory);
        File file = Paths.get(originalAbsPath).toFile();
        if (file.exists()) {
            // listFiles gives null when the path is not a directory or cannot be read, so Optional
            // turns that into an empty array. Only regular files whose absolute path ends with the
            // suffix are kept, and the match is case-sensitive, so ".png" skips "a.PNG".
            List<String> filePathList = Arrays.stream(Optional.ofNullable(file.listFiles()).orElse(new File[]{}))
                    .filter(File::isFile)
                    .map(File::getAbsolutePath)
                    .filter(path -> path.endsWith(imageSuffix))
                    .collect(Collectors.toList());
            if (!filePathList.isEmpty()) {
                return filePathList.toArray(new String[0]);
            }
        }
        // Reached both when the directory does not exist and when no file matches.
        throw new RuntimeException(String.format("在目录 %s 中没有击文字验证码图片(%s), 请确保至少一张图片", imageDirectory, imageSuffix));
    }


    @Override
    public void refreshCaptchaCache() {

    }
}
