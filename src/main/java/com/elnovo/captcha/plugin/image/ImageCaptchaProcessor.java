/*
 * Registers the image captcha type with the shared processor base. It passes the generator
 * manager, settings and cache to the superclass unchanged and overrides only the type name, so
 * checking and generation come from AbstractCaptchaProcessor.
 */
package com.elnovo.captcha.plugin.image;

import com.elnovo.captcha.cache.CaptchaCache;
import com.elnovo.captcha.core.AbstractCaptchaProcessor;
import com.elnovo.captcha.enums.CaptchaType;
import com.elnovo.captcha.manager.CaptchaGeneratorManager;
import com.elnovo.captcha.spring.boot.autoconfigure.CaptchaProperties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.lang.NonNull;

/**
 * 图片处理器
 *
 */
public class ImageCaptchaProcessor extends AbstractCaptchaProcessor {

    private static final Logger log = LoggerFactory.getLogger(ImageCaptchaProcessor.class);

    public ImageCaptchaProcessor(@NonNull CaptchaGeneratorManager captchaGeneratorManager, @NonNull CaptchaProperties captchaProperties, @NonNull CaptchaCache captchaCache) {
        super(captchaGeneratorManager, captchaProperties, captchaCache);
    }

    @Override
    public String getPluginType() {
        // Returns the same IMAGE name as ImageGeneratorPlugin's getPluginType.
        return CaptchaType.IMAGE.name();
    }

}
