/*
 * Subtype of CaptchaException that adds no state; each of its four constructors forwards the
 * message and/or cause unchanged to the matching parent constructor.
 */
package com.elnovo.captcha.exception;

public class CaptchaCacheException extends CaptchaException {

    public CaptchaCacheException() {
        super();
    }

    public CaptchaCacheException(String message) {
        super(message);
    }

    public CaptchaCacheException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public CaptchaCacheException(Throwable throwable) {
        super(throwable);
    }
}
