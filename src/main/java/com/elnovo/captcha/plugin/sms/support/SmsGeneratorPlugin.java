/*
 * Builds the SMS CaptchaCode for a request whose mobile number is set, throwing CaptchaException
 * when the request or the number is missing. The code is a random numeric string whose length
 * comes from the sms settings. The token is the mobile number itself, which is the key
 * SmsCaptchaProcessor checks in its cache. The expiry is the cache timeout in seconds, and each
 * code gets a fresh AES key, which the processor later uses to decrypt submitted data.
 */
package com.elnovo.captcha.plugin.sms.support;

import com.elnovo.captcha.core.CaptchaCode;
import com.elnovo.captcha.core.GeneratorPlugin;
import com.elnovo.captcha.enums.CaptchaType;
import com.elnovo.captcha.exception.CaptchaException;
import com.elnovo.captcha.metadata.vo.CaptchaVO;
import com.elnovo.captcha.spring.boot.autoconfigure.CaptchaCacheProperties;
import com.elnovo.captcha.spring.boot.autoconfigure.CaptchaProperties;
import com.elnovo.captcha.spring.boot.autoconfigure.SmsCodeProperties;
import com.elnovo.captcha.toolkit.AESUtil;
import com.elnovo.captcha.toolkit.RandomUtils;

import org.springframework.util.StringUtils;

public class SmsGeneratorPlugin implements GeneratorPlugin {

    private final CaptchaProperties captchaProperties;

    public SmsGeneratorPlugin(CaptchaProperties captchaProperties) {
        this.captchaProperties = captchaProperties;
    }

    @Override
    public CaptchaCode generate(CaptchaVO captchaVO) {
        if (captchaVO == null || !StringUtils.hasText(captchaVO.getMobile())) {
            throw new CaptchaException("手机号不允许为空！");
        }
        SmsCodeProperties smsCodeProp = captchaProperties.getSms();
        CaptchaCacheProperties cacheConfig = captchaProperties.getCache();
        // 获取运行时的验证码
        int codeLength = smsCodeProp.getLength();
        // The length comes from elnovo.captcha.sms settings. Each call produces a fresh random
        // numeric code.
        String code = RandomUtils.generateNumberVerifyCode(codeLength);

        // expireIn is the cache timeout converted to whole seconds, so a 5-minute timeout gives
        // 300. The new secretKey travels with the code, so each issued code is tied to its own
        // key.
        return CaptchaCode.builder()
                .code(code)
                .token(captchaVO.getMobile())
                .expireIn(cacheConfig.getTimeout().toSeconds())
                .secretKey(AESUtil.getKey())
                .type(CaptchaType.SMS.name())
                .build();
    }

    @Override
    public String getPluginType() {
        return CaptchaType.SMS.name();
    }
}
