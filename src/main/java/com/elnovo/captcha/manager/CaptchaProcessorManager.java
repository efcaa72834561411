/*
 * Indexes every CaptchaProcessor bean by its lowercased plugin type once Spring has injected the
 * context, then returns the processor for a type name. Lookups ignore case because both the keys
 * and the queries are lowercased.
 */
package com.elnovo.captcha.manager;

import com.elnovo.captcha.core.CaptchaProcessor;
import com.elnovo.captcha.enums.CaptchaType;
import com.elnovo.captcha.exception.CaptchaException;

import java.util.Collection;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

@SuppressWarnings("all")
public class CaptchaProcessorManager implements InitializingBean, ApplicationContextAware {

    /**
     * 收集系统中所有的 CaptchaProcessor 接口实现
     */
    private Map<String, CaptchaProcessor> validateCodeProcessors;

    private ApplicationContext applicationContext;

    /**
     * Requires a non-null type, because name() is called before any check.
     */
    public CaptchaProcessor findValidateCodeProcessor(CaptchaType type) {
        return findValidateCodeProcessor(type.name());
    }

    /**
     * An unknown type returns null. CaptchaException is thrown only for a null type or when the
     * lookup itself fails, for example before afterPropertiesSet has built the map.
     */
    public CaptchaProcessor findValidateCodeProcessor(String type) {
        if (type == null) {
            throw new CaptchaException("验证码参数错误!");
        }
        try {
            return validateCodeProcessors.get(type.toLowerCase());
        } catch (Exception e) {
            throw new CaptchaException("验证码参数错误!");
        }
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // 1、获取容器中所有的CaptchaProcessor
        Map<String, CaptchaProcessor> validateCodeProcessorMap = applicationContext.getBeansOfType(CaptchaProcessor.class);
        // A processor whose getPluginType returns null makes the key function throw
        // NullPointerException during startup.
        Collection<CaptchaProcessor> values = validateCodeProcessorMap.values();
        // 2、以插件类型(小写)为键收集到validateCodeProcessors中
        // Unlike the generator manager, toMap throws IllegalStateException on duplicate lowercased
        // types, which stops startup.
        validateCodeProcessors = values.stream().collect(Collectors.toMap(processor -> processor.getPluginType().toLowerCase(), processor -> processor));
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }
}
