/*
 * Signals captcha plugin failures; all four constructors pass their message and cause straight to
 * CaptchaException and add no state.
 */
package com.elnovo.captcha.exception;

/**
 * <p>
 * 插件异常
 * </p>
 */
public class CaptchaPluginException extends CaptchaException {

    public CaptchaPluginException() {
        super();
    }

    public CaptchaPluginException(String message) {
        super(message);
    }

    public CaptchaPluginException(String message, Throwable cause) {
        super(message, cause);
    }

    public CaptchaPluginException(Throwable cause) {
        super(cause);
    }
}
