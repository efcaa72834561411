/*
 * Response codes paired with user-facing messages: 901, 902 and 999 for general results, 911 and
 * 912 for missing input, and 951 to 960 for captcha errors, with gaps at 955 and 957.
 */
package com.elnovo.captcha.enums;

public enum RepCodeEnum {
    OK(901, "成功"),
    FAIL(902, "操作失败"),
    ERROR(999, "服务器内部异常"),
    /**
     * The {0} placeholder stays in the text for the caller to fill, for example with
     * MessageFormat.
     */
    BLANK_ERROR(911, "{0}不能为空"),
    NULL_ERROR(912, "{0}不能为空"),
    /*验证码*/
    API_CAPTCHA_INVALID(951, "验证码已失效，请重新获取!"),
    API_CAPTCHA_ERROR(952, "获取验证码失败，请重试!"),
    API_CAPTCHA_BASEMAP_NULL(953, "底图未初始化成功，请检查路径!"),
    API_CAPTCHA_CODE_PARAM_ERROR(954, "验证码参数错误!"),
    API_CAPTCHA_CODE_ERROR(956, "验证码校验有误，请重试!"),
    API_CAPTCHA_CODE_NOT_EXISTS_IN_CACHE(958, "异常验证码，请重新获取验证码!"),
    API_CAPTCHA_CODE_VERIFICATION_CODE_IS_VALID(959, "手机验证码还在有效期内, 请勿重复获取!"),
    API_CAPTCHA_CODE_PHONE_MALFORMED(960, "手机号格式错误，请检查你的手机号码!"),
    ;
    private final Integer code;
    private final String msg;

    RepCodeEnum(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public Integer getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
