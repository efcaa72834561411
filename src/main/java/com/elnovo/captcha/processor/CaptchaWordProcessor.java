/*
 * Checks a click-the-words captcha. The submitted data and the cached code are both JSON lists of
 * Locations. The points are matched by position in the list, so the clicks must come in the same
 * order as the stored words. Each click must fall within a square reaching fontSize pixels from
 * its word's stored point on every side.
 */
package com.elnovo.captcha.processor;

import com.fasterxml.jackson.core.type.TypeReference;
import com.elnovo.captcha.autoconfigure.CaptchaWordProperties;
import com.elnovo.captcha.cache.CaptchaCache;
import com.elnovo.captcha.constant.Constants;
import com.elnovo.captcha.metadata.CaptchaCode;
import com.elnovo.captcha.metadata.CaptchaVO;
import com.elnovo.captcha.metadata.Location;
import com.elnovo.captcha.plugin.GeneratorPlugin;
import com.elnovo.captcha.toolkit.JsonConverter;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 文字验证码过程类
 *
 */
public class CaptchaWordProcessor extends AbstractCaptchaProcessor {

    private static final Logger log = LoggerFactory.getLogger(CaptchaWordProcessor.class);

    public CaptchaWordProcessor(GeneratorPlugin generatorPlugin, CaptchaCache captchaCache) {
        super(generatorPlugin, captchaCache);
    }

    @Override
    protected boolean doCheck(CaptchaVO vo, CaptchaCode codeInCache) {
        CaptchaWordProperties wordProperties = this.properties.getWord();
        Integer fontSize = wordProperties.getFontSize();
        List<Location> vos, codes;
        try {
            // Malformed JSON in either the request or the cache makes the check fail rather than
            // return an error response.
            vos = JsonConverter.jsonToObject(vo.getData(), new TypeReference<List<Location>>(){});
            codes = JsonConverter.jsonToObject(codeInCache.getCode(), new TypeReference<List<Location>>(){});
        } catch (IOException e) {
            log.error("elnovo captcha - JsonConverter jsonToObject error", e);
            return false;
        }
        // 提交的点数少于验证码文字数，校验失败
        if (vos == null || vos.size() < codes.size()) {
            return false;
        }
        for (int i = 0; i < codes.size(); i++) {
            // Bounds are inclusive: with a stored point (100, 40) and fontSize 20, x must lie in
            // [80, 120] and y in [20, 60], so a click at (121, 40) fails.
            if (codes.get(i).getX() - fontSize > vos.get(i).getX() ||
                    vos.get(i).getX() > codes.get(i).getX() + fontSize ||
                    codes.get(i).getY() - fontSize > vos.get(i).getY() ||
                    vos.get(i).getY() > codes.get(i).getY() + fontSize) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String getPluginType() {
        return Constants.PLUGIN_WORD;
    }

}
