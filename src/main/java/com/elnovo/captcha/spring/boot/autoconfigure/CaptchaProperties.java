/*
 * Holds every captcha setting bound from the elnovo.captcha prefix: URL prefix, image count,
 * request parameter names and nested groups for cache, watermark, image, SMS, slider and
 * click-word. Each nested group is created in its field initializer, so getters return usable
 * defaults when configuration leaves a group out. This lets callers such as SmsGeneratorPlugin
 * read getSms().getLength() and getCache().getTimeout() without null checks. Setters let the
 * binder apply configured values; a setter passed null replaces the default with null.
 */
package com.elnovo.captcha.spring.boot.autoconfigure;

import com.elnovo.captcha.constant.CaptchaConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.NestedConfigurationProperty;

/**
 * captcha配置类
 *
 **/
@ConfigurationProperties(prefix = CaptchaProperties.PREFIX)
public class CaptchaProperties {

    private static final Logger log = LoggerFactory.getLogger(CaptchaProperties.class);

    /**
     * All settings bind under elnovo.captcha, e.g. elnovo.captcha.sms for SmsCodeProperties.
     */
    public static final String PREFIX = "elnovo.captcha";

    /**
     * The full property key used by the ConditionalOnProperty checks in CaptchaCacheConfiguration.
     * It is a separate literal, so changing PREFIX does not change it.
     */
    public static final String CACHE_TYPE_PREFIX = "elnovo.captcha.cache.type";

    /**
     * Binds from elnovo.captcha.url-prefix; without it the value stays "/code".
     */
    private String urlPrefix = "/code";

    private Integer totalImages = 100;

    /**
     * The default parameter names come from CaptchaConstants. Each can be overridden, for example
     * with elnovo.captcha.request-mobile-param-name.
     */
    private String requestTokenParamName = CaptchaConstants.DEFAULT_REQUEST_TOKEN_PARAM_NAME;

    private String requestDataParamName = CaptchaConstants.DEFAULT_REQUEST_DATA_PARAM_NAME;

    private String requestValidateParamName = CaptchaConstants.DEFAULT_REQUEST_VALIDATE_PARAM_NAME;

    private String requestMobileParamName = CaptchaConstants.DEFAULT_REQUEST_MOBIL_PARAM_NAME;

    private String requestExtraParamName = CaptchaConstants.DEFAULT_REQUEST_EXTRA_PARAM_NAME;

    /**
     * Binds from elnovo.captcha.cache.*, which supplies the timeout SmsGeneratorPlugin converts to
     * seconds and the settings passed to both cache implementations.
     */
    @NestedConfigurationProperty
    private CaptchaCacheProperties cache = new CaptchaCacheProperties();

    @NestedConfigurationProperty
    private WatermarkProperties watermark = new WatermarkProperties();

    @NestedConfigurationProperty
    private ImageCodeProperties image = new ImageCodeProperties();

    /**
     * Binds from elnovo.captcha.sms.*; its length setting is what SmsGeneratorPlugin uses for the
     * numeric code length.
     */
    @NestedConfigurationProperty
    private SmsCodeProperties sms = new SmsCodeProperties();

    @NestedConfigurationProperty
    private SliderCodeProperties slider = new SliderCodeProperties();

    /**
     * Relaxed binding maps this field to elnovo.captcha.click-word.
     */
    @NestedConfigurationProperty
    private ClickWordCodeProperties clickWord = new ClickWordCodeProperties();

    public String getUrlPrefix() {
        return urlPrefix;
    }

    public Integer getTotalImages() {
        return totalImages;
    }

    public String getRequestTokenParamName() {
        return requestTokenParamName;
    }

    public String getRequestDataParamName() {
        return requestDataParamName;
    }

    public String getRequestValidateParamName() {
        return requestValidateParamName;
    }

    public String getRequestMobileParamName() {
        return requestMobileParamName;
    }

    public String getRequestExtraParamName() {
        return requestExtraParamName;
    }

    /**
     * Read by CaptchaCacheConfiguration when building either cache and by SmsGeneratorPlugin for
     * expiry.
     */
    public CaptchaCacheProperties getCache() {
        return cache;
    }

    public WatermarkProperties getWatermark() {
        return watermark;
    }

    public ImageCodeProperties getImage() {
        return image;
    }

    public SmsCodeProperties getSms() {
        return sms;
    }

    public SliderCodeProperties getSlider() {
        return slider;
    }

    public ClickWordCodeProperties getClickWord() {
        return clickWord;
    }

    /**
     * Replaces the whole cache group; keys absent from configuration then take the defaults of the
     * new object, not the old one.
     */
    public void setCache(final CaptchaCacheProperties cache) {
        this.cache = cache;
    }

    public void setWatermark(final WatermarkProperties watermark) {
        this.watermark = watermark;
    }

    public void setImage(final ImageCodeProperties image) {
        this.image = image;
    }

    /**
     * A null here would make SmsGeneratorPlugin.generate fail when it reads the length.
     */
    public void setSms(final SmsCodeProperties sms) {
        this.sms = sms;
    }

    public void setSlider(final SliderCodeProperties slider) {
        this.slider = slider;
    }

    public void setClickWord(final ClickWordCodeProperties clickWord) {
        this.clickWord = clickWord;
    }

    public void setUrlPrefix(final String urlPrefix) {
        this.urlPrefix = urlPrefix;
    }

    /**
     * Integer rather than int, so this setting can also be null.
     */
    public void setTotalImages(final Integer totalImages) {
        this.totalImages = totalImages;
    }

    public void setRequestTokenParamName(final String requestTokenParamName) {
        this.requestTokenParamName = requestTokenParamName;
    }

    public void setRequestDataParamName(final String requestDataParamName) {
        this.requestDataParamName = requestDataParamName;
    }

    public void setRequestValidateParamName(final String requestValidateParamName) {
        this.requestValidateParamName = requestValidateParamName;
    }

    public void setRequestMobileParamName(final String requestMobileParamName) {
        this.requestMobileParamName = requestMobileParamName;
    }

    public void setRequestExtraParamName(final String requestExtraParamName) {
        this.requestExtraParamName = requestExtraParamName;
    }
}
