/*
 * Builds text image captchas. generate reads the width, height and code length from the image
 * settings, draws a random code into an image and turns the encoded bytes into a String. It
 * packages that with a fresh token, the inherited timeout, a new AES key and the IMAGE type. Any
 * failure along the way is logged and rethrown as a CaptchaException.
 */
package com.elnovo.captcha.plugin.image.support;

import com.elnovo.captcha.core.AbstractGeneratorPlugin;
import com.elnovo.captcha.core.CaptchaCode;
import com.elnovo.captcha.enums.CaptchaType;
import com.elnovo.captcha.exception.CaptchaException;
import com.elnovo.captcha.metadata.vo.CaptchaVO;
import com.elnovo.captcha.spring.boot.autoconfigure.CaptchaProperties;
import com.elnovo.captcha.spring.boot.autoconfigure.ImageCodeProperties;
import com.elnovo.captcha.toolkit.AESUtil;
import com.elnovo.captcha.toolkit.FileUtils;
import com.elnovo.captcha.toolkit.ImageUtil;
import com.elnovo.captcha.toolkit.RandomUtils;
import com.elnovo.captcha.toolkit.UuidUtils;

import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 图片验证码生成器
 *
 */
public class ImageGeneratorPlugin extends AbstractGeneratorPlugin {

    private static final Logger log = LoggerFactory.getLogger(ImageGeneratorPlugin.class);

    private final ImageCodeProperties imageCodeProperties;

    public ImageGeneratorPlugin(CaptchaProperties captchaProperties) {
        super(captchaProperties);
        // The image settings are read once here, so generate uses whatever width, height and
        // length they hold at each call.
        this.imageCodeProperties = captchaProperties.getImage();
    }

    @Override
    public CaptchaCode generate(CaptchaVO captchaVO) {
        int width = imageCodeProperties.getWidth();
        int height = imageCodeProperties.getHeight();
        // The same string is drawn into the image and stored as the code of the returned
        // CaptchaCode.
        String code = RandomUtils.generateVerifyCode(imageCodeProperties.getLength());
        try {
            BufferedImage backgroundImage = ImageUtil.getBufferedImage(width, height, code);
            byte[] imageBytes = FileUtils.getImageByteBASE64(backgroundImage);
            // A new token and a new secret key are drawn on every call rather than reused.
            return CaptchaCode.builder()
                    .backgroundImage(new String(imageBytes, StandardCharsets.UTF_8))
                    .code(code)
                    .token(UuidUtils.getUUID())
                    .expireIn(getTimeout())
                    .secretKey(AESUtil.getKey())
                    .type(CaptchaType.IMAGE.name())
                    .build();
        } catch (Exception e) {
            log.error("获取验证码错误: " + e.getMessage(), e);
            // The cause goes only to the log; callers get a fixed message with no detail.
            throw new CaptchaException("获取验证码失败，请重试");
        }
    }

    @Override
    public String getPluginType() {
        return CaptchaType.IMAGE.name();
    }

}
