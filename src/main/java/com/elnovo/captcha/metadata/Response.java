/*
 * Serializable result envelope with a numeric code, a message and an optional payload, built
 * mostly through static factories from RepCodeEnum entries. isOk and isFail compare the code with
 * RepCodeEnum.OK's code, and @JsonIgnore keeps them out of the JSON as extra "ok"/"fail"
 * properties. Lombok generates the getters, setters and toString.
 */
package com.elnovo.captcha.metadata;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.elnovo.captcha.enums.RepCodeEnum;

import java.io.Serializable;
import java.text.MessageFormat;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class Response implements Serializable {

    private static final long serialVersionUID = -6190689122701100762L;

    private int code;

    private String message;

    private Object data;

    public Response(RepCodeEnum repCodeEnum) {
        this.code = repCodeEnum.getCode();
        this.message = repCodeEnum.getMsg();
    }

    public Response(RepCodeEnum repCodeEnum, Object data) {
        this(repCodeEnum);
        this.data = data;
    }

    /**
     * Used when a caller's message replaces the enum's default text while its code is kept.
     */
    public Response(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @JsonIgnore
    public boolean isOk() {
        return this.code == RepCodeEnum.OK.getCode();
    }

    @JsonIgnore
    public boolean isFail() {
        return this.code != RepCodeEnum.OK.getCode();
    }

    public static Response ok() {
        return new Response(RepCodeEnum.OK);
    }

    /**
     * Keeps the OK code but swaps in the caller's message instead of the enum text.
     */
    public static Response ok(String message) {
        return new Response(RepCodeEnum.OK.getCode(), message);
    }

    public static Response ok(Object data) {
        return new Response(RepCodeEnum.OK, data);
    }

    public static Response fail() {
        return new Response(RepCodeEnum.ERROR);
    }

    public static Response fail(String message) {
        return new Response(RepCodeEnum.FAIL.getCode(), message);
    }

    public static Response fail(RepCodeEnum repCodeEnum) {
        return new Response(repCodeEnum);
    }

    public static Response fail(RepCodeEnum repCodeEnum, String message) {
        return new Response(repCodeEnum.getCode(), message);
    }

    public static Response error() {
        return new Response(RepCodeEnum.ERROR);
    }

    /**
     * The enum message acts as a MessageFormat pattern; with a pattern "{0} is required",
     * parseError(e, "token") gives "token is required". Single quotes in the pattern are treated
     * as quoting by MessageFormat.
     */
    public static Response parseError(RepCodeEnum repCodeEnum, Object... fieldNames) {
        String msg = MessageFormat.format(repCodeEnum.getMsg(), fieldNames);
        return new Response(repCodeEnum.getCode(), msg);
    }
}
