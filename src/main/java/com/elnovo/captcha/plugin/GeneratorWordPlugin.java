/*
 * Builds a click-the-words captcha per call from a random image in the configured directory. The
 * image goes through EasyCaptcha's word builder, which uses the configured character source, font
 * size and type, word count and colour randomness, together with the inherited watermark callback.
 * Only the background becomes a data URI; the front field carries the result's charset text
 * instead of an image. The word locations, serialized to JSON, become the code. Each result gets a
 * fresh UUID token, the configured expiry and this plugin's type, and any exception is logged and
 * turned into a null return.
 */
package com.elnovo.captcha.plugin;

import com.elnovo.captcha.EasyCaptcha;
import com.elnovo.captcha.autoconfigure.CaptchaProperties;
import com.elnovo.captcha.autoconfigure.CaptchaWordProperties;
import com.elnovo.captcha.constant.Constants;
import com.elnovo.captcha.metadata.CaptchaCode;
import com.elnovo.captcha.metadata.CaptchaVO;
import com.elnovo.captcha.plugin.word.metadata.WordResult;
import com.elnovo.captcha.toolkit.FileUtils;
import com.elnovo.captcha.toolkit.JsonConverter;
import com.elnovo.captcha.toolkit.UuidUtils;

import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GeneratorWordPlugin extends AbstractGeneratorPlugin {

    private static final Logger log = LoggerFactory.getLogger(GeneratorWordPlugin.class);

    public GeneratorWordPlugin(CaptchaProperties properties) {
        super(properties);
    }

    @Override
    public CaptchaCode generate(CaptchaVO captchaVO) {
        try {
            CaptchaWordProperties word = properties.getWord();
            InputStream originalImage = FileUtils.getRandomImageFile(word.getOriginalImageDirectory());
            WordResult result = EasyCaptcha.captcha(originalImage)
                    .callback(watermark())
                    .word()
                    .chineseWord(word.getChineseWord())
                    .fontSize(word.getFontSize())
                    .fontType(word.getFontType())
                    .wordCount(word.getWordCount())
                    .fontColorRandom(word.getFontColorRandom())
                    .doWord();
            String backgroundImage = FileUtils.toDataUri(result.getBackgroundImage(), Constants.IMAGE_TYPE);
            // getLocations yields the positions of the drawn characters; serializing them to JSON
            // lets the code field hold them as a single string.
            String code = JsonConverter.objectToJson(result.getLocations());
            return CaptchaCode.builder()
                    .code(code)
                    .backgroundImage(backgroundImage)
                    .front(result.getCharset())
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
        return Constants.PLUGIN_WORD;
    }
}
