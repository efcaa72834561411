/*
 * Issues and checks SMS captchas on top of the shared processor base, using the injected cache as
 * the store for issued codes. determineResult reads the mobile number from the code's token and
 * checks its format. It refuses to send while the cache still holds a code under that number,
 * otherwise calls sendSms and returns the code's result. validate decrypts the submitted data with
 * the cached code's secret key and compares it with the cached code. preProduceCheck compares a
 * validate value with a cached code whose result is TRUE. Both delete the cache entry before
 * comparing, and sendSms is the extension point that subclasses override to send real messages.
 */
package com.elnovo.captcha.plugin.sms;

import com.elnovo.captcha.cache.CaptchaCache;
import com.elnovo.captcha.core.AbstractCaptchaProcessor;
import com.elnovo.captcha.core.CaptchaCode;
import com.elnovo.captcha.enums.CaptchaType;
import com.elnovo.captcha.enums.RepCodeEnum;
import com.elnovo.captcha.manager.CaptchaGeneratorManager;
import com.elnovo.captcha.metadata.Response;
import com.elnovo.captcha.metadata.vo.CaptchaVO;
import com.elnovo.captcha.spring.boot.autoconfigure.CaptchaProperties;
import com.elnovo.captcha.toolkit.AESUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.lang.NonNull;
import org.springframework.util.StringUtils;

public class SmsCaptchaProcessor extends AbstractCaptchaProcessor {

    private static final Logger log = LoggerFactory.getLogger(SmsCaptchaProcessor.class);

    public SmsCaptchaProcessor(@NonNull CaptchaGeneratorManager captchaGeneratorManager,
                               @NonNull CaptchaProperties captchaProperties,
                               @NonNull CaptchaCache captchaCache) {
        super(captchaGeneratorManager, captchaProperties, captchaCache);
    }

    @Override
    public Response determineResult(CaptchaCode captchaCode) {
        String mobile = captchaCode.getToken();
        // The pattern takes exactly 11 digits: a leading 1, then a digit 3 to 9, then nine more.
        // So 13812345678 passes, 12812345678 fails on its second digit, and a 10-digit number
        // fails on length.
        if (!StringUtils.hasText(mobile) || !mobile.matches("^[1]([3-9])[0-9]{9}$")) {
            return Response.fail(RepCodeEnum.API_CAPTCHA_CODE_PHONE_MALFORMED);
        }
        CaptchaCode codeInCache = captchaCache.get(mobile);
        // The cache is keyed by the mobile number here, so a second request for the same number is
        // rejected until the earlier entry is gone.
        if (null != codeInCache) {
            //存在 并且没有过期 验证码还有效
            return Response.fail(RepCodeEnum.API_CAPTCHA_CODE_VERIFICATION_CODE_IS_VALID);
        }
        // A false return from sendSms gives the generic API_CAPTCHA_ERROR rather than a
        // phone-specific code.
        boolean isSentSuccess = sendSms(mobile, captchaCode.getCode());
        if (!isSentSuccess) {
            return Response.fail(RepCodeEnum.API_CAPTCHA_ERROR);
        }
        return Response.ok(captchaCode.toResult());
    }

    @Override
    public Response preProduceCheck(CaptchaVO captchaVO) {
        if (captchaVO == null) {
            return Response.fail(RepCodeEnum.API_CAPTCHA_CODE_PARAM_ERROR);
        }
        if (!StringUtils.hasText(captchaVO.getValidate())) {
            return Response.parseError(RepCodeEnum.BLANK_ERROR, "validate");
        }
        try {
            CaptchaCode codeInCache = captchaCache.get(captchaVO.getToken());
            /* 无论验证是否通过，移除缓存 ，run once*/
            captchaCache.delete(captchaVO.getToken());
            // Null covers a token that was never issued, one that expired, and one already
            // consumed by an earlier call, because every call deletes the entry.
            if (codeInCache == null) {
                return Response.fail(RepCodeEnum.API_CAPTCHA_INVALID);
            }
            // Only Boolean.TRUE passes; both a null result and FALSE give
            // API_CAPTCHA_CODE_NOT_EXISTS_IN_CACHE.
            if (!Boolean.TRUE.equals(codeInCache.getResult())) {
                return Response.fail(RepCodeEnum.API_CAPTCHA_CODE_NOT_EXISTS_IN_CACHE);
            }
            // The comparison ignores case, so "AbC" matches a cached "abc".
            if (!codeInCache.getValidate().equalsIgnoreCase(captchaVO.getValidate())) {
                return Response.fail(RepCodeEnum.API_CAPTCHA_CODE_ERROR);
            }
        } catch (Exception e) {
            log.error("验证码validate失败", e);
            // Any exception from the cache or the comparison becomes a failed Response carrying
            // the exception's message, and is logged rather than thrown.
            return Response.fail(e.getMessage());
        }
        return Response.ok();
    }

    @Override
    public Response validate(CaptchaVO captchaVO) {
        try {
            // The submitted data is expected to be encrypted, and the token selects which cached
            // code, and so which key, is used.
            String code = captchaVO.getData();
            String token = captchaVO.getToken();
            if (!StringUtils.hasText(code)) {
                return Response.parseError(RepCodeEnum.BLANK_ERROR, "验证码");
            }
            /* 获取并验证验证码 */
            CaptchaCode codeInCache = captchaCache.get(token);
            /* 无论验证是否通过，移除缓存 ，run once*/
            captchaCache.delete(token);
            if (codeInCache == null) {
                return Response.fail(RepCodeEnum.API_CAPTCHA_INVALID);
            }
            // Decryption uses the secretKey stored with the cached CaptchaCode, so data encrypted
            // under a different key won't decrypt to the cached code. A decryption exception ends
            // in the catch block below.
            code = AESUtil.aesDecrypt(code, codeInCache.getSecretKey());
            if (!code.equalsIgnoreCase(codeInCache.getCode())) {
                return Response.fail(RepCodeEnum.API_CAPTCHA_CODE_ERROR);
            }
        } catch (Exception e) {
            log.error("短信验证码validate失败", e);
            return Response.fail(e.getMessage());
        }
        return Response.ok();
    }

    @Override
    public String getPluginType() {
        // Returns the same type string as SmsGeneratorPlugin.getPluginType, "SMS", which pairs
        // this processor with that generator.
        return CaptchaType.SMS.name();
    }

    /**
     * 发送短信
     *
     * @param mobile 手机号码
     * @param code   验证码
     * @return true 为发送成功
     */
    protected boolean sendSms(String mobile, String code) {
        // This default only logs the code and reports success; no message leaves the process.
        log.warn("你正在通过默认实现的发送短信验证码, 请实现 SmsCodeSender 接口: 验证码={}", code);
        return true;
    }
}
