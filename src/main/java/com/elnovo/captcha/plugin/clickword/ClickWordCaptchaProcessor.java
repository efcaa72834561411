/*
 * Checks a click-word captcha answer against the code cached under its token, within a pixel
 * tolerance equal to the configured font size. The cached entry is deleted before the answer is
 * parsed, so an empty, undecryptable or wrong answer uses up the token. The client's data is
 * AES-decrypted with the entry's own secret key into click points, which are compared in order
 * with the stored word points. On a match it encrypts the token with the raw data into a validate
 * string, re-caches the entry under the same token with that value and a passed result, and
 * returns both. Every failure comes back as a Response rather than an exception.
 */
package com.elnovo.captcha.plugin.clickword;

import com.fasterxml.jackson.core.type.TypeReference;
import com.elnovo.captcha.cache.CaptchaCache;
import com.elnovo.captcha.core.AbstractCaptchaProcessor;
import com.elnovo.captcha.core.CaptchaCode;
import com.elnovo.captcha.enums.CaptchaType;
import com.elnovo.captcha.enums.RepCodeEnum;
import com.elnovo.captcha.manager.CaptchaGeneratorManager;
import com.elnovo.captcha.metadata.MarkPoint;
import com.elnovo.captcha.metadata.Response;
import com.elnovo.captcha.metadata.dto.ValidateCaptchaDTO;
import com.elnovo.captcha.metadata.vo.CaptchaVO;
import com.elnovo.captcha.spring.boot.autoconfigure.CaptchaProperties;
import com.elnovo.captcha.toolkit.AESUtil;
import com.elnovo.captcha.toolkit.JsonUtil;

import java.util.List;

import lombok.extern.slf4j.Slf4j;
import org.springframework.lang.NonNull;
import org.springframework.util.StringUtils;

@Slf4j
public class ClickWordCaptchaProcessor extends AbstractCaptchaProcessor {

    /**
     * Pixel tolerance on each axis, read once from the click-word settings; the generator draws
     * its words with this same font size.
     */
    private final int fontSize;

    public ClickWordCaptchaProcessor(@NonNull CaptchaGeneratorManager captchaGeneratorManager,
                                     @NonNull CaptchaProperties captchaProperties,
                                     @NonNull CaptchaCache captchaCache) {
        super(captchaGeneratorManager, captchaProperties, captchaCache);
        this.fontSize = captchaProperties.getClickWord().getFontSize();
    }

    @Override
    public String getPluginType() {
        return CaptchaType.CLICK_WORD.name();
    }

    @Override
    public Response check(CaptchaVO captchaVO) {
        if (captchaVO == null) {
            return Response.fail(RepCodeEnum.API_CAPTCHA_CODE_PARAM_ERROR);
        }
        // 获取验证码
        String token = captchaVO.getToken();
        CaptchaCode codeInCache = captchaCache.get(token);
        // A null here means the cache holds nothing for this token, so the answer is rejected
        // before any decryption.
        if (codeInCache == null) {
            return Response.fail(RepCodeEnum.API_CAPTCHA_INVALID);
        }
        // 如果已读则删除
        captchaCache.delete(token);
        // 判断是否为空
        if (!StringUtils.hasText(captchaVO.getData())) {
            return Response.parseError(RepCodeEnum.BLANK_ERROR, "验证码");
        }
        // 验证码校验
        List<MarkPoint> cacheInPoint = JsonUtil.json2Object(codeInCache.getCode(), new TypeReference<List<MarkPoint>>() { });
        // Both lists hold points in prompt order, so click i is only ever compared with stored
        // point i.
        List<MarkPoint> point = null;
        try {
            // The key is the per-captcha key stored at generation; a decryption or JSON failure
            // yields a generic error rather than a code error.
            String dataJson = AESUtil.aesDecrypt(captchaVO.getData(), codeInCache.getSecretKey());
            point = JsonUtil.json2Object(dataJson, new TypeReference<List<MarkPoint>>() { });
        } catch (Exception e) {
            log.error("验证码AES解析失败", e);
            return Response.error();
        }
        // If either list is null the answer falls through to a code error; the stored list drives
        // the loop, so extra clicks beyond the stored points are ignored.
        if (cacheInPoint != null && point != null) {
            for (int i = 0; i < cacheInPoint.size(); i++) {
                // Each stored point accepts a click within fontSize pixels on both axes, bounds
                // included; with fontSize 25 and stored x 100, x from 75 to 125 passes. Fewer
                // clicks than stored points fail.
                if (point.size() <= i || !(cacheInPoint.get(i).x - this.fontSize <= point.get(i).x &&
                        point.get(i).x <= cacheInPoint.get(i).x + this.fontSize &&
                        cacheInPoint.get(i).y - this.fontSize <= point.get(i).y &&
                        point.get(i).y <= cacheInPoint.get(i).y + this.fontSize)) {
                    return Response.fail(RepCodeEnum.API_CAPTCHA_CODE_ERROR);
                }
            }
            // 生成校验凭证并写回缓存
            String validate = null;
            try {
                // The validate value ties the token to the exact submitted ciphertext, joined by
                // "---" and encrypted under the same key.
                validate = AESUtil.aesEncrypt(token.concat("---").concat(captchaVO.getData()), codeInCache.getSecretKey());
            } catch (Exception e) {
                log.error("验证码AES加密失败", e);
                return Response.error();
            }
            // toBuilder keeps the stored key and points in the re-cached entry while recording the
            // validate value and a passed result.
            CaptchaCode newCacheInCode = codeInCache.toBuilder().validate(validate).result(true).build();
            captchaCache.cache(token, newCacheInCode);
            return Response.ok(ValidateCaptchaDTO.builder().result(true).token(token).validate(validate).build());
        }
        return Response.fail(RepCodeEnum.API_CAPTCHA_CODE_ERROR);
    }
}
