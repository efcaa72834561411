/*
 * Holds the state of one captcha: the answer, token, type, expiry, extras and two images. It turns
 * that state into a CaptchaDTO through toResult. Instances are made through Builder, which records
 * each setter call as a deferred assignment and replays the calls in order on a fresh object in
 * build. toBuilder seeds a builder from an existing instance so that a copy can be changed. The
 * images are transient, ignored by JSON and left out of toString, so only toResult carries them
 * out.
 */
package com.elnovo.captcha.core;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateTimeDeserializer;
import com.elnovo.captcha.metadata.dto.CaptchaDTO;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

@Getter
@ToString(exclude = {"backgroundImage", "front"})
@NoArgsConstructor
@AllArgsConstructor
@SuppressWarnings("unused")
public class CaptchaCode implements Serializable {

    private static final long serialVersionUID = 8564646192066649173L;

    // Key under which the slide Y coordinate is kept in extra; getSlideY reads it, and toResult
    // passes it on as slideY.
    public static final String SLIDE_Y = "SLIDE_Y";

    /**
     * 验证码
     */
    private String code;

    /**
     * 验证码token
     */
    private String token;

    /**
     * 校验结果
     */
    private Boolean result;

    /**
     * 验证码类型
     */
    private String type;

    /**
     * 验证码
     */
    private String validate;

    /**
     * 密钥
     */
    private String secretKey;

    /**
     * 过期时间
     */
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd HH:mm:ss SSS", locale = "zh", timezone = "GMT+8")
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    private LocalDateTime expireTime;

    /**
     * 有效期(s)
     */
    private long expireIn;

    /**
     * 扩展
     */
    private Map<String, Object> extra = new LinkedHashMap<>();

    /**
     * 底层图像
     */
    @JsonIgnore
    private transient String backgroundImage;

    /**
     * 前景图像
     */
    @JsonIgnore
    private transient String front;

    // Returns null when the key is absent; a value of any other type under the key makes the cast
    // throw ClassCastException.
    public Integer getSlideY() {
        return (Integer) extra.get(SLIDE_Y);
    }

    public static Builder builder() {
        return new Builder();
    }

    // The copy gets the same extra map object, because extra is passed by reference. expireTime is
    // not copied: it is recomputed as the current time plus expireIn.
    public Builder toBuilder() {
        return new Builder()
                .fillValuesFrom(this);
    }

    public CaptchaDTO toResult() {
        return CaptchaDTO.builder()
                .background(backgroundImage)
                .front(front)
                .token(token)
                .type(type)
                .slideY(getSlideY())
                .secretKey(secretKey)
                .expireIn(expireIn)
                .build();
    }

    public static class Builder {

        /**
         * Each setter appends a lambda here instead of writing a field, so when build replays the
         * list, the last call for a field wins.
         */
        private List<Consumer<CaptchaCode>> operations = new ArrayList<>();

        private Builder fillValuesFrom(final CaptchaCode instance) {
            code(instance.code);
            token(instance.token);
            result(instance.result);
            type(instance.type);
            validate(instance.validate);
            secretKey(instance.secretKey);
            expireIn(instance.expireIn);
            extra(instance.extra);
            backgroundImage(instance.backgroundImage);
            front(instance.front);
            return this;
        }

        public Builder code(String code) {
            this.operations.add(args -> args.code = code);
            return this;
        }

        public Builder token(String token) {
            this.operations.add(args -> args.token = token);
            return this;
        }

        public Builder result(Boolean result) {
            this.operations.add(args -> args.result = result);
            return this;
        }

        public Builder type(String type) {
            this.operations.add(args -> args.type = type);
            return this;
        }

        public Builder validate(String validate) {
            this.operations.add(args -> args.validate = validate);
            return this;
        }

        public Builder secretKey(String secretKey) {
            this.operations.add(args -> args.secretKey = secretKey);
            return this;
        }

        /**
         * The expiry instant is fixed when this method runs, not when build runs. expireIn(60)
         * called at time t gives t plus 60 seconds, even if build happens later.
         */
        public Builder expireIn(long expireIn) {
            LocalDateTime expireTime = LocalDateTime.now().plusSeconds(expireIn);
            this.operations.add(args -> args.expireTime = expireTime);
            this.operations.add(args -> args.expireIn = expireIn);
            return this;
        }

        /**
         * toSeconds truncates: 1500 milliseconds becomes 1 second, and anything under one second
         * becomes 0.
         */
        public Builder expireIn(long expireIn, TimeUnit unit) {
            return expireIn(unit.toSeconds(expireIn));
        }

        public Builder addExtra(String key, Object value) {
            this.operations.add(args -> args.extra.put(key, value));
            return this;
        }

        /**
         * Replaces the whole map, so calling it after addExtra drops those entries; calling
         * addExtra after it writes into the map passed here.
         */
        public Builder extra(Map<String, Object> extra) {
            this.operations.add(args -> args.extra = extra);
            return this;
        }

        public Builder backgroundImage(String backgroundImage) {
            this.operations.add(args -> args.backgroundImage = backgroundImage);
            return this;
        }

        public Builder front(String front) {
            this.operations.add(args -> args.front = front);
            return this;
        }

        /**
         * Starts from the no-arg constructor, so extra begins as a new empty LinkedHashMap. The
         * builder keeps its operations, so each later build yields a new object with the same
         * values.
         */
        public CaptchaCode build() {
            CaptchaCode args = new CaptchaCode();
            this.operations.forEach(op -> op.accept(args));
            return args;
        }
    }
}
