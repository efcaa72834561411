/*
 * Registers the default captcha beans for Spring Boot: two generator plugins built from
 * CaptchaProperties, a slider and a word processor that each pair a plugin with the CaptchaCache,
 * and a CaptchaManager. Each bean is conditional on no bean of its type already existing, so an
 * application can replace any of them by declaring its own. The CaptchaCache that the processors
 * need comes from the nested class, which imports the local and custom cache choices from
 * CaptchaCacheConfiguration.
 */
package com.elnovo.captcha.autoconfigure;

import com.elnovo.captcha.cache.CaptchaCache;
import com.elnovo.captcha.manager.CaptchaManager;
import com.elnovo.captcha.plugin.GeneratorSliderPlugin;
import com.elnovo.captcha.plugin.GeneratorWordPlugin;
import com.elnovo.captcha.processor.CaptchaSliderProcessor;
import com.elnovo.captcha.processor.CaptchaWordProcessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@EnableConfigurationProperties({CaptchaProperties.class})
public class CaptchaAutoConfiguration {

    private static final Logger log = LoggerFactory.getLogger(CaptchaAutoConfiguration.class);

    @Bean
    @ConditionalOnMissingBean
    public GeneratorSliderPlugin generatorSliderPlugin(CaptchaProperties captchaProperties) {
        return new GeneratorSliderPlugin(captchaProperties);
    }

    @Bean
    @ConditionalOnMissingBean
    public GeneratorWordPlugin generatorWordPlugin(CaptchaProperties captchaProperties) {
        return new GeneratorWordPlugin(captchaProperties);
    }

    @Bean
    @ConditionalOnMissingBean
    public CaptchaSliderProcessor captchaSliderProcessor(GeneratorSliderPlugin generatorSliderPlugin, CaptchaCache captchaCache) {
        return new CaptchaSliderProcessor(generatorSliderPlugin, captchaCache);
    }

    @Bean
    @ConditionalOnMissingBean
    public CaptchaWordProcessor captchaWordProcessor(GeneratorWordPlugin generatorWordPlugin, CaptchaCache captchaCache) {
        return new CaptchaWordProcessor(generatorWordPlugin, captchaCache);
    }

    @Bean
    @ConditionalOnMissingBean
    public CaptchaManager captchaManager() {
        return new CaptchaManager();
    }

    @Configuration
    @Import(value = {CaptchaCacheConfiguration.Local.class, CaptchaCacheConfiguration.Custom.class})
    protected static class CaptchaCacheAutoConfiguration {

    }

}
