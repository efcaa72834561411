/*
 * Unchecked exception for captcha failures, with constructors that build the message through
 * String.format.
 */
package com.elnovo.captcha.exception;

/**
 * 验证码相关异常
 */
@SuppressWarnings("unused")
public class CaptchaException extends RuntimeException {

    public CaptchaException() {
        super();
    }

    public CaptchaException(String message) {
        super(message);
    }

    public CaptchaException(Throwable cause) {
        super(cause);
    }

    /**
     * Java picks this overload over the Throwable one for any Exception argument. The message
     * becomes, for example, "method: [IOException] error message: [x]", and e is not passed on as
     * the cause.
     */
    public CaptchaException(Exception e) {
        this("method: [%s] error message: [%s]", e.getClass().getSimpleName(), e.getMessage());
    }

    public CaptchaException(String format, Object... args) {
        this(String.format(format, args));
    }

    public CaptchaException(String message, Throwable cause) {
        super(message, cause);
    }

    public CaptchaException(String format, Throwable cause, Object... args) {
        this(String.format(format, args), cause);
    }
}
