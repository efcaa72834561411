/*
 * Validates an image captcha by comparing the submitted text with the stored code, ignoring letter
 * case, and identifies itself with the image plugin type constant.
 */
package com.elnovo.captcha.processor;

import com.elnovo.captcha.cache.CaptchaCache;
import com.elnovo.captcha.constant.Constants;
import com.elnovo.captcha.metadata.CaptchaCode;
import com.elnovo.captcha.metadata.CaptchaVO;
import com.elnovo.captcha.plugin.GeneratorPlugin;

import lombok.NonNull;

/**
 * 图片验证码校验
 */
public class CaptchaImageProcessor extends AbstractCaptchaProcessor {

    public CaptchaImageProcessor(@NonNull GeneratorPlugin generatorPlugin,
                                 @NonNull CaptchaCache captchaCache) {
        super(generatorPlugin, captchaCache);
    }

    @Override
    protected boolean doCheck(CaptchaVO captchaVO, CaptchaCode captchaCode) {
        String code = captchaVO.getData();
        // With letter case ignored, a submitted "aB3x" matches a stored "AB3X", and a null stored
        // code gives false.
        return code.equalsIgnoreCase(captchaCode.getCode());
    }

    @Override
    public String getPluginType() {
        return Constants.PLUGIN_IMAGE;
    }
}
