/*
 * Checks a slider captcha by comparing the submitted horizontal drag position with the stored
 * target. The client's x is first rescaled from the client's image width to the configured width.
 * The stored code is read as a JSON Location. The check passes when the two x values differ by no
 * more than the configured margin.
 */
package com.elnovo.captcha.processor;

import com.elnovo.captcha.autoconfigure.CaptchaSliderProperties;
import com.elnovo.captcha.cache.CaptchaCache;
import com.elnovo.captcha.constant.Constants;
import com.elnovo.captcha.metadata.CaptchaCode;
import com.elnovo.captcha.metadata.CaptchaVO;
import com.elnovo.captcha.metadata.Location;
import com.elnovo.captcha.plugin.GeneratorPlugin;
import com.elnovo.captcha.toolkit.JsonConverter;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 滑动验证码过程类
 *
 */
public class CaptchaSliderProcessor extends AbstractCaptchaProcessor {

    private static final Logger log = LoggerFactory.getLogger(CaptchaSliderProcessor.class);

    public CaptchaSliderProcessor(GeneratorPlugin generatorPlugin, CaptchaCache captchaCache) {
        super(generatorPlugin, captchaCache);
    }

    @Override
    protected boolean doCheck(CaptchaVO vo, CaptchaCode codeInCache) {
        // Width and margin are read from the shared properties on every call, so changed settings
        // apply to the next check.
        CaptchaSliderProperties sliderProperties = this.properties.getSlider();
        Integer w = sliderProperties.getWidth();
        Integer m = sliderProperties.getMargin();
        // Scales the client-side x to the configured image width. For example, data 150 on a
        // 300-wide client with width 310 gives 155. Division truncates. Non-numeric data or a
        // missing or zero width fails the check.
        int x;
        try {
            x = Integer.parseInt(vo.getData()) * w / vo.getWidth();
        } catch (NumberFormatException | ArithmeticException | NullPointerException e) {
            return false;
        }
        Location location;
        try {
            // The cached code string holds the target position as JSON; an unreadable value counts
            // as a failed check, not an error response.
            location = JsonConverter.jsonToObject(codeInCache.getCode(), Location.class);
        } catch (IOException e) {
            log.error("elnovo captcha - JsonConverter jsonToObject error", e);
            return false;
        }
        // Only x is compared, inclusive of the margin: with a scaled x of 155, a target x of 150
        // and margin 5 the check passes, while 156 fails.
        return Math.abs(x - location.getX()) <= m;
    }

    @Override
    public String getPluginType() {
        return Constants.PLUGIN_SLIDER;
    }

}
