/*
 * Runs the captcha lifecycle shared by each captcha type in three calls taken in order. produce
 * asks the generator plugin for a CaptchaCode, caches it as JSON under its token with its own
 * expiry, and returns the images and token. check reads that entry once, deletes it, and passes
 * the decoded code to the subclass's doCheck; on success it caches a new random validate key
 * pointing back to the token. validate consumes that key a single time, so each captcha can back
 * only one later validation.
 */
package com.elnovo.captcha.processor;

import com.elnovo.captcha.autoconfigure.CaptchaProperties;
import com.elnovo.captcha.cache.CaptchaCache;
import com.elnovo.captcha.enums.RepCodeEnum;
import com.elnovo.captcha.exception.CaptchaCacheException;
import com.elnovo.captcha.metadata.CaptchaCode;
import com.elnovo.captcha.metadata.CaptchaDTO;
import com.elnovo.captcha.metadata.CaptchaVO;
import com.elnovo.captcha.metadata.Response;
import com.elnovo.captcha.metadata.ValidateCaptchaDTO;
import com.elnovo.captcha.plugin.GeneratorPlugin;
import com.elnovo.captcha.toolkit.JsonConverter;
import com.elnovo.captcha.toolkit.UuidUtils;

import java.io.IOException;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

/**
 * Captcha抽象处理器基类
 *
 */
public abstract class AbstractCaptchaProcessor implements CaptchaProcessor {

    private static final Logger log = LoggerFactory.getLogger(AbstractCaptchaProcessor.class);

    /**
     * Supplies both the images in produce and, through getConfiguration, the settings held in
     * properties.
     */
    protected final GeneratorPlugin generatorPlugin;
    /**
     * Read at construction from the plugin and shared with the subclasses, whose doCheck reads
     * their type's settings from it.
     */
    protected final CaptchaProperties properties;
    /**
     * Holds two kinds of entry: token to serialized CaptchaCode from produce, and validate key to
     * token from check.
     */
    protected final CaptchaCache captchaCache;

    protected AbstractCaptchaProcessor(@NonNull GeneratorPlugin generatorPlugin, @NonNull CaptchaCache captchaCache) {
        this.generatorPlugin = generatorPlugin;
        this.captchaCache = captchaCache;
        this.properties = generatorPlugin.getConfiguration();
    }

    @Override
    public Response produce(CaptchaVO captcha) {
        String type = this.getPluginType();
        try {
            // 获取验证码生成器的验证码数据
            CaptchaCode captchaCode = generatorPlugin.generate(captcha);

            // A null code returns a failure before anything is cached, so no token is handed out.
            if (captchaCode == null) {
                return Response.fail();
            }
            // The DTO is built before saving, but an exception from save still reaches the catch
            // below, so a cache failure gives a plain failure response.
            CaptchaDTO captchaDTO = CaptchaDTO.builder()
                    .background(captchaCode.getBackgroundImage())
                    .front(captchaCode.getFront())
                    .token(captchaCode.getToken())
                    .type(type)
                    .expireIn(captchaCode.getExpiresInSeconds())
                    .build();
            // 缓存验证码数据
            save(captchaCode);
            if (log.isDebugEnabled()) {
                log.debug("elnovo captcha - 发送验证码成功, 验证码类型: [{}}, token: [{}]", type, captchaCode.getToken());
            }
            return Response.ok(captchaDTO);
        } catch (Exception e) {
            // 验证码发送失败
            log.error(String.format("elnovo captcha - 发送验证码失败, 验证码类型: [%s]", type), e);
            // Any exception from the plugin, the builder or save ends here as a generic failure,
            // never as a thrown error.
            return Response.fail();
        }
    }

    @Override
    public Response check(CaptchaVO vo) {
        // 请求参数为空
        if (vo == null) {
            return Response.fail(RepCodeEnum.API_CAPTCHA_CODE_PARAM_ERROR);
        }
        // 验证码先从请求取值，再对比
        String code = vo.getData();
        // 获取存储在客户端的UUID
        String token = vo.getToken();
        // A missing entry means the token was never issued, has expired, or was already used by an
        // earlier check.
        String codeInCacheJson = captchaCache.get(token);
        if (codeInCacheJson == null) {
            return Response.fail(RepCodeEnum.API_CAPTCHA_INVALID);
        }
        // 验证码只要校验，就销毁
        captchaCache.delete(token);
        CaptchaCode codeInCache;
        try {
            codeInCache = JsonConverter.jsonToObject(codeInCacheJson, CaptchaCode.class);
        } catch (IOException e) {
            log.error("elnovo captcha - JsonConverter jsonToObject error", e);
            return Response.fail(RepCodeEnum.ERROR);
        }
        // 请求中的验证码为空
        if (!StringUtils.hasText(code)) {
            // Blank data is only tested after the entry has been removed, so a blank submission
            // still spends the token.
            return Response.parseError(RepCodeEnum.BLANK_ERROR, "验证码");
        } else if (!this.doCheck(vo, codeInCache)) {
            return Response.fail(RepCodeEnum.API_CAPTCHA_CODE_ERROR);
        }
        // The random key is what the later validate call must present.
        String validate = UuidUtils.getUUID();
        // 缓存真实业务key，后续只要校验此key
        captchaCache.cache(validate, token, properties.getExpire().intValue());
        return Response.ok(ValidateCaptchaDTO.builder().result(true).token(token).validate(validate).build());
    }

    @Override
    public Response validate(CaptchaVO vo) {
        if (vo == null) {
            return Response.fail(RepCodeEnum.API_CAPTCHA_CODE_PARAM_ERROR);
        }
        // 请求参数为空
        if (StringUtils.hasText(vo.getValidate())) {
            try {
                // The exists-then-delete pair makes each validate key succeed at most once; a
                // second call with the same key gets the code error.
                if (captchaCache.exists(vo.getValidate())) {
                    captchaCache.delete(vo.getValidate());
                } else {
                    return Response.fail(RepCodeEnum.API_CAPTCHA_CODE_ERROR);
                }
            } catch (Exception e) {
                log.error("elnovo captcha - 验证码validate失败", e);
                // A cache error becomes a failure carrying the exception's message.
                return Response.fail(e.getMessage());
            }
            return Response.ok();
        } else {
            return Response.parseError(RepCodeEnum.BLANK_ERROR, "validate");
        }
    }

    /**
     * 校验验证码
     *
     * @param captcha  captcha
     * @param codeInCache cacheCode
     * @return boolean
     */
    protected abstract boolean doCheck(CaptchaVO captcha, CaptchaCode codeInCache);

    /**
     * 缓存验证码
     *
     * @param credential 验证码数据
     */
    protected void save(CaptchaCode credential) {
        try {
            captchaCache.cache(credential.getToken(),
                    JsonConverter.objectToJson(credential),
                    credential.getExpiresInSeconds());
        } catch (Exception ex) {
            log.error(String.format("elnovo captcha - 验证码保存到缓存失败: code=%s", credential), ex);
            // Removes any partial entry for this token before rethrowing, so no token is left
            // whose data could not be stored.
            captchaCache.delete(credential.getToken());
            throw new CaptchaCacheException(ex);
        }
    }

}
