/*
 * Contract for a captcha generator that builds a CaptchaCode per request, names its type and
 * exposes its configuration.
 */
package com.elnovo.captcha.plugin;

import com.elnovo.captcha.autoconfigure.CaptchaProperties;
import com.elnovo.captcha.cache.RefreshCaptchaCache;
import com.elnovo.captcha.metadata.CaptchaCode;
import com.elnovo.captcha.metadata.CaptchaVO;

public interface GeneratorPlugin extends RefreshCaptchaCache {

    CaptchaCode generate(CaptchaVO captchaVO);

    String getPluginType();

    CaptchaProperties getConfiguration();

}
