/*
 * Starts the example application without a real server and checks that auto-configuration alone
 * provides one CaptchaController. It also checks that the processor manager resolves each of
 * image, slider, click_word and sms.
 */
package com.elnovo.captcha;

import static org.assertj.core.api.Assertions.assertThat;

import com.elnovo.captcha.manager.CaptchaProcessorManager;

import example.ExampleApplication;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;

@SpringBootTest(classes = ExampleApplication.class)
class ExampleApplicationTests {

    @Autowired
    private ApplicationContext context;

    @Test
    void autoConfigurationAloneJoinsControllerAndEveryProcessor() {
        assertThat(context.getBeansOfType(CaptchaController.class)).hasSize(1);
        CaptchaProcessorManager manager = context.getBean(CaptchaProcessorManager.class);
        for (String type : new String[]{"image", "slider", "click_word", "sms"}) {
            // The plugin type only has to match the requested name ignoring case, so "click_word"
            // may come back in upper case.
            assertThat(manager.findValidateCodeProcessor(type).getPluginType()).isEqualToIgnoringCase(type);
        }
    }
}
