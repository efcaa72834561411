/*
 * Builds a slider captcha per call from a random image in the configured directory. The image goes
 * through EasyCaptcha's slider builder together with the inherited watermark callback. The
 * background and the cut-out piece are both returned as data URIs, while the piece's location,
 * serialized to JSON, becomes the code. Each result gets a fresh UUID token, the configured expiry
 * and this plugin's type. Any exception is logged and turned into a null return, so callers must
 * check for null.
 */
package com.elnovo.captcha.plugin;

import com.elnovo.captcha.EasyCaptcha;
import com.elnovo.captcha.autoconfigure.CaptchaProperties;
import com.elnovo.captcha.autoconfigure.CaptchaSliderProperties;
import com.elnovo.captcha.constant.Constants;
import com.elnovo.captcha.metadata.CaptchaCode;
import com.elnovo.captcha.metadata.CaptchaVO;
import com.elnovo.captcha.plugin.slider.metadata.SliderResult;
import com.elnovo.captcha.toolkit.FileUtils;
import com.elnovo.captcha.toolkit.JsonConverter;
import com.elnovo.captcha.toolkit.UuidUtils;

import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GeneratorSliderPlugin extends AbstractGeneratorPlugin {

    private static final Logger log = LoggerFactory.getLogger(GeneratorSliderPlugin.class);

    public GeneratorSliderPlugin(CaptchaProperties properties) {
        super(properties);
    }

    @Override
    public CaptchaCode generate(CaptchaVO captchaVO) {
        try {
            CaptchaSliderProperties slider = properties.getSlider();
            InputStream originalImage = FileUtils.getRandomImageFile(slider.getOriginalImageDirectory());
            // sliderSize and sliderSubWidth both come from the slider section of the properties.
            SliderResult result = EasyCaptcha.captcha(originalImage)
                    .callback(watermark())
                    .slider()
                    .sliderSize(slider.getSliderSize())
                    .sliderSubWidth(slider.getSliderSubWidth())
                    .doSlider();
            // Both images use the same Constants.IMAGE_TYPE for their data URIs.
            String backgroundImage = FileUtils.toDataUri(result.getBackgroundImage(), Constants.IMAGE_TYPE);
            String front = FileUtils.toDataUri(result.getFrontImage(), Constants.IMAGE_TYPE);
            // The code holds the location as JSON text, not as an object.
            String code = JsonConverter.objectToJson(result.getLocation());
            return CaptchaCode.builder()
                    .code(code)
                    .backgroundImage(backgroundImage)
                    .front(front)
                    .expiresInSeconds(properties.getExpire().intValue())
                    .token(UuidUtils.getUUID())
                    .type(getPluginType())
                    .build();
        } catch (Exception e) {
            log.error("elnovo captcha - 获取验证码图片失败", e);
            return null;
        }
    }

    @Override
    public String getPluginType() {
        return Constants.PLUGIN_SLIDER;
    }
}
