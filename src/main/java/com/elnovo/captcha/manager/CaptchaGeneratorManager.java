/*
 * Indexes every GeneratorPlugin bean in the Spring context by its lowercased plugin type and
 * serves lookups by type name or CaptchaType. Spring calls setApplicationContext before
 * afterPropertiesSet, which reads that context to build the map.
 */
package com.elnovo.captcha.manager;

import com.elnovo.captcha.core.GeneratorPlugin;
import com.elnovo.captcha.enums.CaptchaType;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

@SuppressWarnings("all")
public class CaptchaGeneratorManager implements InitializingBean, ApplicationContextAware {

    /**
     * 收集系统中所有的 GeneratorPlugin 接口实现。缓存在内存中，验证码生成时使用。
     */
    private Map<String, GeneratorPlugin> validateCodeGenerators;

    private ApplicationContext applicationContext;

    /**
     * Returns null for a null type; otherwise it looks up name(), so CLICK_WORD finds the plugin
     * whose type lowercases to "click_word".
     */
    public GeneratorPlugin findValidateCodeGenerator(CaptchaType type) {
        if (type == null) {
            return null;
        }
        return findValidateCodeGenerator(type.name());
    }

    public GeneratorPlugin findValidateCodeGenerator(String type) {
        if (type == null) {
            return null;
        }
        // Any failure, such as the map still being null before afterPropertiesSet has run, is
        // swallowed. Callers then get null both for unknown types and when the map is unavailable.
        GeneratorPlugin captchaGenerator = null;
        try {
            captchaGenerator = validateCodeGenerators.get(type.toLowerCase());
        } catch (Exception e) {
            // ignore
        }
        return captchaGenerator;
    }

    @Override
    public void afterPropertiesSet() {
        // 1、获取容器中所有的GeneratorPlugin
        Map<String, GeneratorPlugin> validateCodeGeneratorMap = applicationContext.getBeansOfType(GeneratorPlugin.class);
        Collection<GeneratorPlugin> values = validateCodeGeneratorMap.values();
        // 2、以插件类型(小写)为键收集到validateCodeGenerators中
        validateCodeGenerators = new HashMap<>(values.size());
        for (GeneratorPlugin value : values) {
            // Two plugins with the same lowercased type do not stop startup: the later one in
            // iteration order replaces the earlier. A null plugin type throws NullPointerException
            // and aborts initialisation.
            validateCodeGenerators.put(value.getPluginType().toLowerCase(), value);
        }
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }
}
