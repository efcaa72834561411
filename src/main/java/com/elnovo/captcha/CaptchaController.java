/*
 * Exposes three POST endpoints under /captcha/{type}: code, check and validate. Each one resolves
 * a CaptchaProcessor from the type path segment, turns the raw servlet request into a CaptchaVO
 * through the RequestConverter, and returns whatever Response the processor's produce, check or
 * validate method gives. The controller keeps no state of its own. Its two collaborators are
 * field-injected and checked in afterPropertiesSet, so a missing bean stops startup instead of
 * failing the first request.
 */
package com.elnovo.captcha;

import com.elnovo.captcha.converters.RequestConverter;
import com.elnovo.captcha.core.CaptchaProcessor;
import com.elnovo.captcha.exception.CaptchaException;
import com.elnovo.captcha.manager.CaptchaProcessorManager;
import com.elnovo.captcha.metadata.Response;
import com.elnovo.captcha.metadata.vo.CaptchaVO;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 验证码控制层
 */
@RestController
@RequestMapping("/captcha/{type}")
public class CaptchaController implements InitializingBean {

    private static final Logger log = LoggerFactory.getLogger(CaptchaController.class);

    @Autowired
    private RequestConverter requestConverter;

    @Autowired
    private CaptchaProcessorManager captchaProcessorManager;

    /**
     * 获取验证码
     *
     * @param type    验证码类型
     * @param request 请求 request
     * @return {@link  Response}
     */
    @PostMapping("/code")
    public Response get(@PathVariable(value = "type") final String type, final HttpServletRequest request) {
        // The path segment alone selects the processor, so one controller serves every captcha
        // type the manager can resolve.
        CaptchaProcessor captchaProcessor = captchaProcessorManager.findValidateCodeProcessor(type);
        CaptchaVO vo = requestConverter.convert(request);
        // The Response is passed through unchanged, so success and failure codes are decided by
        // the processor, not here.
        return captchaProcessor.produce(vo);

    }

    /**
     * 校验验证码
     *
     * @param type    验证码类型
     * @param request 请求 request
     * @return {@link Response }
     */
    @PostMapping("/check")
    public Response check(@PathVariable(value = "type") final String type, final HttpServletRequest request) {
        CaptchaProcessor captchaProcessor = captchaProcessorManager.findValidateCodeProcessor(type);
        CaptchaVO vo = requestConverter.convert(request);
        // Same lookup and conversion as the code endpoint; only the processor method differs.
        return captchaProcessor.check(vo);
    }

    /**
     * 验证验证码
     *
     * @param type    验证码类型
     * @param request 请求 request
     * @return {@link Response }
     */
    @PostMapping("/validate")
    public Response validate(@PathVariable(value = "type") final String type, final HttpServletRequest request) {
        CaptchaProcessor captchaProcessor = captchaProcessorManager.findValidateCodeProcessor(type);
        CaptchaVO vo = requestConverter.convert(request);
        return captchaProcessor.validate(vo);
    }

    /**
     * 初始化前置检查对象是否正常创建, 保证异常在启动暴露问题
     *
     * @throws Exception 初始化异常
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        // Spring calls this after field injection, and throwing a CaptchaException here aborts
        // context startup.
        if (captchaProcessorManager == null) {
            throw new CaptchaException("Captcha Manager No Initialization!");
        }
        if (requestConverter == null) {
            throw new CaptchaException("Request Converter No Initialization!");
        }
    }
}
