/*
 * Base for generator plugins that holds the shared CaptchaProperties and supplies a watermark
 * callback for subclasses to hand to the image builder. It also provides a default
 * refreshCaptchaCache that only logs a warning, and getConfiguration, which returns the same
 * properties object.
 */
package com.elnovo.captcha.plugin;

import com.elnovo.captcha.autoconfigure.CaptchaProperties;
import com.elnovo.captcha.autoconfigure.CaptchaWatermarkProperties;
import com.elnovo.captcha.enums.WatermarkType;
import com.elnovo.captcha.metadata.CaptchaBuilder;
import com.elnovo.captcha.toolkit.FileUtils;
import com.elnovo.captcha.toolkit.ImgUtil;

import java.util.function.Consumer;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractGeneratorPlugin implements GeneratorPlugin {

    private static final Logger log = LoggerFactory.getLogger(AbstractGeneratorPlugin.class);

    protected final CaptchaProperties properties;

    public AbstractGeneratorPlugin(@NonNull CaptchaProperties properties) {
        this.properties = properties;
    }

    protected Consumer<CaptchaBuilder> watermark() {
        return builder -> {
            // Settings are read each time the callback runs, not when it is created, so every
            // captcha uses the current watermark properties.
            CaptchaWatermarkProperties watermark = properties.getWatermark();
            if (WatermarkType.FONT == watermark.getType()) {
                builder.watermark(watermark.getText(), watermark.getFontSize(), watermark.getFontType());
            }
            // Only FONT and IMAGE apply a watermark; any other type leaves the builder unchanged.
            if (WatermarkType.IMAGE == watermark.getType()) {
                // The watermark image file is read again on each generation.
                builder.watermark(ImgUtil.read(FileUtils.getFile(watermark.getImage())));
            }
        };
    }

    @Override
    public void refreshCaptchaCache() {
        log.warn("elnovo captcha - Real-time generation does not require refresh.");
    }

    @Override
    public CaptchaProperties getConfiguration() {
        return this.properties;
    }
}
