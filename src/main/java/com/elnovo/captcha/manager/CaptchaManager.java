/*
 * Indexes every GeneratorPlugin and CaptchaProcessor bean in the Spring context by its lower-cased
 * plugin type, so lookups by type ignore case. Spring calls setApplicationContext before
 * afterPropertiesSet, and afterPropertiesSet needs that context to build both maps. The find
 * methods and refreshPluginImages read those maps, so they are only usable once initialisation has
 * run. refreshPluginImages passes each registered plugin, with its lower-cased type, to a
 * caller-supplied callback.
 */
package com.elnovo.captcha.manager;

import com.elnovo.captcha.cache.RefreshCaptchaCache;
import com.elnovo.captcha.exception.CaptchaException;
import com.elnovo.captcha.plugin.GeneratorPlugin;
import com.elnovo.captcha.processor.CaptchaProcessor;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class CaptchaManager implements InitializingBean, ApplicationContextAware {

    private Map<String, GeneratorPlugin> generatorPlugins;

    private Map<String, CaptchaProcessor> captchaProcessors;

    private ApplicationContext applicationContext;

    /**
     * A null type is rejected with CaptchaException, while an unknown type returns null; "SLIDER"
     * and "Slider" both find a plugin whose type is "slider".
     */
    public GeneratorPlugin findGeneratorPlugin(String type) {
        if (type == null) {
            throw new CaptchaException("elnovo captcha - 获取GeneratorPlugin失败, type不能为空!");
        }
        return this.generatorPlugins.get(type.toLowerCase());
    }

    public CaptchaProcessor findCaptchaProcessor(String type) {
        if (type == null) {
            throw new CaptchaException("elnovo captcha - 获取CaptchaProcessor失败, type不能为空!");
        }
        return this.captchaProcessors.get(type.toLowerCase());
    }

    /**
     * GeneratorPlugin extends RefreshCaptchaCache, which is why the plugin map can be fed straight
     * into this BiConsumer; a null consumer is ignored.
     */
    public void refreshPluginImages(BiConsumer<String, RefreshCaptchaCache> consumer) {
        if (consumer == null) {
            return;
        }
        this.generatorPlugins.forEach(consumer);
    }

    @Override
    public void afterPropertiesSet() {
        Map<String, GeneratorPlugin> validateCodeGeneratorMap = this.applicationContext.getBeansOfType(GeneratorPlugin.class);
        generatorPlugins = new HashMap<>(validateCodeGeneratorMap.size());
        // Keys come from getPluginType(), not bean names, so two plugins whose types differ only
        // in case share one key and the last one put wins.
        validateCodeGeneratorMap.forEach((key, value) -> generatorPlugins.put(value.getPluginType().toLowerCase(), value));

        Map<String, CaptchaProcessor> validateCodeProcessorMap = this.applicationContext.getBeansOfType(CaptchaProcessor.class);
        captchaProcessors = new HashMap<>(validateCodeProcessorMap.size());
        validateCodeProcessorMap.forEach((key, value) -> captchaProcessors.put(value.getPluginType().toLowerCase(), value));
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

}
