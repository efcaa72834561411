/*
 * Runs the shared three-step captcha flow, with subclasses supplying the plugin type and optional
 * hooks. produce asks the generator plugin matched by getPluginType for a code and caches it under
 * its token. check looks that entry up, deletes it and decrypts the client's answer with the
 * entry's secret key; on a match it caches a copy marked successful, with an encrypted validate
 * string. validate then consumes that copy once and compares the validate string. The cache is the
 * only state linking these calls, so check must follow produce, and validate must follow a
 * successful check for the same token.
 */
package com.elnovo.captcha.core;

import com.elnovo.captcha.cache.CaptchaCache;
import com.elnovo.captcha.enums.RepCodeEnum;
import com.elnovo.captcha.exception.CaptchaException;
import com.elnovo.captcha.manager.CaptchaGeneratorManager;
import com.elnovo.captcha.metadata.Response;
import com.elnovo.captcha.metadata.dto.ValidateCaptchaDTO;
import com.elnovo.captcha.metadata.vo.CaptchaVO;
import com.elnovo.captcha.spring.boot.autoconfigure.CaptchaProperties;
import com.elnovo.captcha.toolkit.AESUtil;
import com.elnovo.captcha.toolkit.IpUtil;
import com.elnovo.captcha.toolkit.ServletUtils;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.lang.NonNull;
import org.springframework.util.StringUtils;

/**
 * 抽象验证码处理器
 */
public abstract class AbstractCaptchaProcessor implements CaptchaProcessor {

    private static final Logger log = LoggerFactory.getLogger(AbstractCaptchaProcessor.class);

    protected final CaptchaGeneratorManager captchaGeneratorManager;

    protected final CaptchaProperties captchaProperties;

    /**
     * Shared by all three steps; every entry is keyed by the code's token.
     */
    protected final CaptchaCache captchaCache;

    /**
     * 基础静态参数初始化
     *
     * @param captchaGeneratorManager 验证码Service
     * @param captchaProperties       验证码参数
     * @param captchaCache            验证码存储器
     */
    protected AbstractCaptchaProcessor(@NonNull CaptchaGeneratorManager captchaGeneratorManager, @NonNull CaptchaProperties captchaProperties, @NonNull CaptchaCache captchaCache) {
        this.captchaGeneratorManager = captchaGeneratorManager;
        this.captchaCache = captchaCache;
        this.captchaProperties = captchaProperties;
    }


    /**
     * 发送验证码
     *
     * @param captchaVO 验证码请求 vo
     * @return {@link  Response}
     */
    @Override
    public Response produce(CaptchaVO captchaVO) {
        try {
            // preProduceCheck passes by default, and a subclass may reject the request here before
            // any code is generated.
            Response preCheck = preProduceCheck(captchaVO);
            if (preCheck.isFail()) {
                return preCheck;
            }
            String type = this.getPluginType();
            CaptchaCode captchaCode = this.generate(captchaVO);
            // determineResult wraps toResult in a success by default, and an override can turn it
            // into a failure.
            Response response = this.determineResult(captchaCode);
            // A failed result is logged and returned without caching the code.
            if (response.isFail()) {
                log.error("发送验证码失败, 验证码类型: [{}}, token: [{}], msg: [{}]", type, captchaCode.getToken(), response.getMessage());
                return response;
            }
            // Caching must succeed, because check finds the code only by its token.
            boolean isCacheSuccess = this.save(captchaCode);
            // The cache implementations report their own errors as false, which becomes a plain
            // failure here.
            if (!isCacheSuccess) {
                return Response.fail();
            }
            if (log.isDebugEnabled()) {
                log.debug("发送验证码成功, 验证码类型: [{}}, token: [{}]", type, captchaCode.getToken());
            }
            return response;
        } catch (Exception e) {
            // Exceptions from generation, such as the CaptchaException for an unknown type, end
            // here and become a plain failure, with the request's IP, session id and URI logged.
            HttpServletRequest req = ServletUtils.getRequest();
            log.error(String.format("发送验证码失败: error=%s, ip=%s, sid=%s, uri=%s", e.getMessage(), IpUtil.getRealIp(req), ServletUtils.getSessionId(), req.getRequestURI()), e);
            return Response.fail();
        }
    }

    /**
     * 验证码生成
     *
     * @return captchaCode
     */
    protected CaptchaCode generate(CaptchaVO captchaVO) {
        String type = this.getPluginType();
        // Checked here because getPluginType is supplied by the subclass.
        if (type == null) {
            throw new CaptchaException("elnovo-captcha - 验证码类型不能为空!");
        }
        GeneratorPlugin captchaGenerator = captchaGeneratorManager.findValidateCodeGenerator(type);
        if (captchaGenerator == null) {
            throw new CaptchaException("elnovo-captcha - 获取CaptchaGenerator失败, 未知的验证码类型!");
        }
        return captchaGenerator.generate(captchaVO);
    }

    /**
     * 验证码保存到缓存
     *
     * @param captchaCode 验证码 code
     * @return boolean
     */
    protected boolean save(CaptchaCode captchaCode) {
        try {
            return captchaCache.cache(captchaCode.getToken(), captchaCode);
        } catch (Exception e) {
            String msg = String.format("验证码保存到缓存失败: error=%s, code=%s", e.getMessage(), captchaCode);
            log.error(msg, e);
            // Deletes the token's entry so a failed write leaves no code behind for check to find.
            captchaCache.delete(captchaCode.getToken());
            return false;
        }
    }

    /**
     * 确定结果
     *
     * @param captchaCode 验证码code
     * @return {@link  Response}
     */
    protected Response determineResult(CaptchaCode captchaCode) {
        return Response.ok(captchaCode.toResult());
    }

    /**
     * 验证码发送前检查
     *
     * @param captchaVO 验证码请求vo
     * @return {@link  Response}
     */
    protected Response preProduceCheck(CaptchaVO captchaVO) {
        return Response.ok();
    }

    /**
     * 验证码校验
     *
     * @param captchaVO 验证码请求vo
     * @return {@link  Response}
     */
    @Override
    public Response check(CaptchaVO captchaVO) {
        if (captchaVO == null) {
            return Response.fail(RepCodeEnum.API_CAPTCHA_CODE_PARAM_ERROR);
        }
        String code = captchaVO.getData();
        String token = captchaVO.getToken();
        CaptchaCode codeInCache = captchaCache.get(token);
        // A missing or expired entry is reported as invalid before any other check.
        if (codeInCache == null) {
            return Response.fail(RepCodeEnum.API_CAPTCHA_INVALID);
        }
        //验证码只能验证一次，验证结束后删除缓存
        captchaCache.delete(token);
        // This runs after the delete, so even a blank answer uses up the code.
        if (!StringUtils.hasText(code)) {
            return Response.parseError(RepCodeEnum.BLANK_ERROR, "验证码");
        }
        try {
            // The client sends its answer AES-encrypted with the entry's secret key, and a failure
            // to decrypt gives an error response rather than a wrong-code failure.
            code = AESUtil.aesDecrypt(code, codeInCache.getSecretKey());
        } catch (Exception e) {
            log.error("验证码AES解析失败", e);
            return Response.error();
        }
        // Case is ignored, so an answer of "ab3d" matches a stored "AB3D".
        if (!code.equalsIgnoreCase(codeInCache.getCode())) {
            return Response.fail(RepCodeEnum.API_CAPTCHA_CODE_ERROR);
        }
        String validate = null;
        try {
            // Built from the still-encrypted data, not the decrypted answer: token "t1" and data
            // "X" encrypt the text "t1---X".
            validate = AESUtil.aesEncrypt(token.concat("---").concat(captchaVO.getData()), codeInCache.getSecretKey());
        } catch (Exception e) {
            log.error("验证码AES加密失败", e);
            return Response.error();
        }
        //更新cache为 验证成功
        CaptchaCode newCacheInCode = codeInCache.toBuilder()
                .validate(validate)
                .result(true)
                .build();
        // The marked copy goes back under the same token, so validate can find it with result
        // true.
        captchaCache.cache(token, newCacheInCode);
        return Response.ok(ValidateCaptchaDTO.builder()
                .result(true)
                .token(token)
                .validate(validate)
                .build()
        );
    }

    /**
     * 验证码校验(二次)
     *
     * @param captchaVO 验证码请求vo
     * @return {@link  Response}
     */
    @Override
    public Response validate(CaptchaVO captchaVO) {
        if (captchaVO == null) {
            return Response.fail(RepCodeEnum.API_CAPTCHA_CODE_PARAM_ERROR);
        }
        // A blank validate value is rejected before the cache is touched, so the entry survives
        // that request.
        if (!StringUtils.hasText(captchaVO.getValidate())) {
            return Response.parseError(RepCodeEnum.BLANK_ERROR, "validate");
        }
        try {
            CaptchaCode codeInCache = captchaCache.get(captchaVO.getToken());
            // The entry is deleted before any comparison, so each validate attempt, right or
            // wrong, consumes it.
            captchaCache.delete(captchaVO.getToken());
            if (codeInCache == null) {
                return Response.fail(RepCodeEnum.API_CAPTCHA_INVALID);
            }
            // An entry stored by produce but never passed through a successful check has no true
            // result, and a null result also fails here.
            if (!Boolean.TRUE.equals(codeInCache.getResult())) {
                return Response.fail(RepCodeEnum.API_CAPTCHA_CODE_NOT_EXISTS_IN_CACHE);
            }
            if (!codeInCache.getValidate().equalsIgnoreCase(captchaVO.getValidate())) {
                return Response.fail(RepCodeEnum.API_CAPTCHA_CODE_ERROR);
            }
        } catch (Exception e) {
            // Exceptions, for example from the cache, return a failure carrying the exception
            // message.
            log.error("验证码validate失败", e);
            return Response.fail(e.getMessage());
        }
        return Response.ok();
    }
}
