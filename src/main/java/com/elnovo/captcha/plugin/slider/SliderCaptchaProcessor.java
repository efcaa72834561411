/*
 * Checks slider answers for the SLIDER type. check looks up the cached CaptchaCode by token and
 * deletes it right after finding it, so a blank, undecryptable or wrong answer leaves nothing to
 * retry against. The answer arrives AES-encrypted with the key kept in that cache entry. Once it
 * is decrypted to a MarkPoint, it must match the stored row exactly and the stored column within
 * the configured slip offset. On success the entry is cached again with an encrypted validate
 * string and result true, and the same values are returned.
 */
package com.elnovo.captcha.plugin.slider;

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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.lang.NonNull;
import org.springframework.util.StringUtils;

/**
 * 滑动验证码处理器
 *
 */
public class SliderCaptchaProcessor extends AbstractCaptchaProcessor {

    private static final Logger log = LoggerFactory.getLogger(SliderCaptchaProcessor.class);

    public SliderCaptchaProcessor(@NonNull CaptchaGeneratorManager captchaGeneratorManager,
                                  @NonNull CaptchaProperties captchaProperties,
                                  @NonNull CaptchaCache captchaCache) {
        super(captchaGeneratorManager, captchaProperties, captchaCache);
    }

    @Override
    public String getPluginType() {
        return CaptchaType.SLIDER.name();
    }

    @Override
    public Response check(CaptchaVO captchaVO) {
        if (captchaVO == null) {
            return Response.fail(RepCodeEnum.API_CAPTCHA_CODE_PARAM_ERROR);
        }
        String token = captchaVO.getToken();
        // A missing entry, whether expired, never issued or already used, fails with
        // API_CAPTCHA_INVALID before anything is deleted.
        CaptchaCode codeInCache = captchaCache.get(token);
        if (codeInCache == null) {
            return Response.fail(RepCodeEnum.API_CAPTCHA_INVALID);
        }
        // 使用过后立即删除
        captchaCache.delete(token);
        // 开始滑动校验
        if (!StringUtils.hasText(captchaVO.getData())) {
            // This is reached after the delete, so a blank answer still uses up the token.
            return Response.parseError(RepCodeEnum.BLANK_ERROR, "验证码");
        }
        // The stored code is parsed as MarkPoint JSON before decryption. A null result is rejected
        // below together with a null decrypted point.
        MarkPoint cacheInPoint = JsonUtil.json2Object(codeInCache.getCode(), MarkPoint.class);
        MarkPoint point = null;
        try {
            // The key comes from the cache entry. A decrypt or parse exception returns a generic
            // error rather than a code-mismatch failure.
            String dataJson = AESUtil.aesDecrypt(captchaVO.getData(), codeInCache.getSecretKey());
            point = JsonUtil.json2Object(dataJson, MarkPoint.class);
        } catch (Exception e) {
            log.error("验证码AES解析失败", e);
            return Response.error();
        }
        if (cacheInPoint == null || point == null) {
            return Response.fail(RepCodeEnum.API_CAPTCHA_CODE_ERROR);
        } else {
            Integer slipOffset = captchaProperties.getSlider().getSlipOffset();
            // Y must be equal, while X may differ by up to slipOffset. With a stored X of 120 and
            // an offset of 5, answers from 115 to 125 pass.
            if (cacheInPoint.getY() == point.getY()
                    && (Math.abs(cacheInPoint.getX() - point.getX()) <= slipOffset)) {
                String validate = null;
                try {
                    // The validate string joins the token and the still-encrypted answer with
                    // "---" and encrypts the result with the same per-captcha key.
                    validate = AESUtil.aesEncrypt(token.concat("---").concat(captchaVO.getData()), codeInCache.getSecretKey());
                } catch (Exception e) {
                    log.error("验证码AES加密失败", e);
                    return Response.error();
                }
                CaptchaCode newCacheInCode = codeInCache.toBuilder().validate(validate).result(true).build();
                // This puts back the entry deleted above under the same token, now carrying
                // validate and result true, so a later lookup of the token finds the passed state.
                captchaCache.cache(token, newCacheInCode);
                return Response.ok(ValidateCaptchaDTO.builder().result(true).token(token).validate(validate).build());
            } else {
                return Response.fail(RepCodeEnum.API_CAPTCHA_CODE_ERROR);
            }
        }
    }

}
