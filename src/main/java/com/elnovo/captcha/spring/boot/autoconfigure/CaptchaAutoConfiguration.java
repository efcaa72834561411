/*
 * Spring Boot configuration that registers the four captcha types, image, SMS, slider and
 * click-word, each as a generator plugin and a processor. It also registers the two managers and
 * the request converter, imports the controller, and imports the cache variants through a nested
 * configuration. CaptchaProperties is bound through EnableConfigurationProperties and passed to
 * every plugin, processor and the converter. Each processor also gets the generator manager and
 * the single CaptchaCache bean. Every bean method is ConditionalOnMissingBean, so an application
 * replaces any default by declaring its own bean of that type.
 */
package com.elnovo.captcha.spring.boot.autoconfigure;

import com.elnovo.captcha.CaptchaController;
import com.elnovo.captcha.cache.CaptchaCache;
import com.elnovo.captcha.converters.DefaultRequestConverter;
import com.elnovo.captcha.manager.CaptchaGeneratorManager;
import com.elnovo.captcha.manager.CaptchaProcessorManager;
import com.elnovo.captcha.plugin.clickword.ClickWordCaptchaProcessor;
import com.elnovo.captcha.plugin.clickword.support.ClickWordGeneratorPlugin;
import com.elnovo.captcha.plugin.image.ImageCaptchaProcessor;
import com.elnovo.captcha.plugin.image.support.ImageGeneratorPlugin;
import com.elnovo.captcha.plugin.slider.SliderCaptchaProcessor;
import com.elnovo.captcha.plugin.slider.support.SliderGeneratorPlugin;
import com.elnovo.captcha.plugin.sms.SmsCaptchaProcessor;
import com.elnovo.captcha.plugin.sms.support.SmsGeneratorPlugin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * captcha功能的自动配置类
 *
 **/
@Configuration
@EnableConfigurationProperties(CaptchaProperties.class)
@Import(CaptchaController.class)
public class CaptchaAutoConfiguration {

    private static final Logger log = LoggerFactory.getLogger(CaptchaAutoConfiguration.class);

    /**
     * With no arguments, ConditionalOnMissingBean checks the method's return type, so any
     * ImageGeneratorPlugin bean in the context suppresses this one.
     */
    @Bean
    @ConditionalOnMissingBean
    public ImageGeneratorPlugin imageCaptchaPlugin(CaptchaProperties captchaProperties) {
        return new ImageGeneratorPlugin(captchaProperties);
    }

    @Bean
    @ConditionalOnMissingBean
    public ImageCaptchaProcessor imageCaptchaProcessor(
            CaptchaGeneratorManager captchaGeneratorManager,
            CaptchaProperties captchaProperties,
            CaptchaCache captchaCache) {
        return new ImageCaptchaProcessor(captchaGeneratorManager, captchaProperties, captchaCache);
    }

    @Bean
    @ConditionalOnMissingBean
    public SmsGeneratorPlugin smsCaptchaPlugin(CaptchaProperties captchaProperties) {
        return new SmsGeneratorPlugin(captchaProperties);
    }

    @Bean
    @ConditionalOnMissingBean
    public SmsCaptchaProcessor smsCaptchaProcessor(
            CaptchaGeneratorManager captchaGeneratorManager,
            CaptchaProperties captchaProperties,
            CaptchaCache captchaCache) {
        // To send real messages, declare a subclass of SmsCaptchaProcessor that overrides sendSms
        // as a bean. Being of this type, it stops this default from being created.
        return new SmsCaptchaProcessor(captchaGeneratorManager, captchaProperties, captchaCache);
    }

    @Bean
    @ConditionalOnMissingBean
    public SliderGeneratorPlugin sliderCaptchaPlugin(CaptchaProperties captchaProperties) {
        return new SliderGeneratorPlugin(captchaProperties);
    }

    @Bean
    @ConditionalOnMissingBean
    public SliderCaptchaProcessor sliderCaptchaProcessor(
            CaptchaGeneratorManager captchaGeneratorManager,
            CaptchaProperties captchaProperties,
            CaptchaCache captchaCache) {
        return new SliderCaptchaProcessor(captchaGeneratorManager, captchaProperties, captchaCache);
    }

    @Bean
    @ConditionalOnMissingBean
    public ClickWordGeneratorPlugin clickWordCaptchaPlugin(CaptchaProperties captchaProperties) {
        return new ClickWordGeneratorPlugin(captchaProperties);
    }

    @Bean
    @ConditionalOnMissingBean
    public ClickWordCaptchaProcessor clickWordCaptchaProcessor(
            CaptchaGeneratorManager captchaGeneratorManager,
            CaptchaProperties captchaProperties,
            CaptchaCache captchaCache) {
        return new ClickWordCaptchaProcessor(captchaGeneratorManager, captchaProperties, captchaCache);
    }

    @Bean
    @ConditionalOnMissingBean
    public CaptchaGeneratorManager captchaGeneratorManager() {
        // The generator manager is a constructor argument of every processor above, so all four
        // processors share this single instance.
        return new CaptchaGeneratorManager();
    }

    @Bean
    @ConditionalOnMissingBean
    public CaptchaProcessorManager captchaProcessorManager() {
        // Created empty here; nothing in this class adds processors to it.
        return new CaptchaProcessorManager();
    }

    /**
     * Pulls in the cache variants. Which CaptchaCache is created depends on
     * elnovo.captcha.cache.type and on which variant registers its bean first.
     */
    @Configuration
    @Import({
            // All three variants are imported together, and their property conditions and bean
            // checks decide which one supplies the CaptchaCache. Every processor above needs that
            // bean, so startup fails if none is created.
            CaptchaCacheConfiguration.Session.class,
            CaptchaCacheConfiguration.Redis.class,
            CaptchaCacheConfiguration.Custom.class
    })
    protected static class CaptchaCacheAutoConfiguration {

    }

    @Bean
    @ConditionalOnMissingBean
    public DefaultRequestConverter defaultRequestConverter(CaptchaProperties captchaProperties) {
        // Receives the same CaptchaProperties that holds the configurable request parameter names.
        return new DefaultRequestConverter(captchaProperties);
    }

}
