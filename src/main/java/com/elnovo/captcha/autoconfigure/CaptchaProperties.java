/*
 * The auto-configuration hands this bean to the generator plugins, and its cache group feeds the
 * local cache. Each nested group starts as a default instance, so getSlider() or getWord() returns
 * defaults when no property under that group is set, and none of them is null unless a setter is
 * given null.
 */
package com.elnovo.captcha.autoconfigure;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.NestedConfigurationProperty;

/**
 * Bound from elnovo.captcha.*, with nested groups for cache, watermark, slider and word.
 */
@ConfigurationProperties(prefix = CaptchaProperties.PREFIX)
public class CaptchaProperties {

    public static final String PREFIX = "elnovo.captcha";
    /**
     * Full key read by the cache conditions; it must stay equal to PREFIX plus ".cache.type", or
     * those conditions read a key other than the one the binder fills from the cache group.
     */
    public static final String CACHE_TYPE_PREFIX = "elnovo.captcha.cache.type";

    /**
     * 内存中缓存图片总数。可通过配置提高或减小
     */
    private Integer totalImages = 100;

    @NestedConfigurationProperty
    private CaptchaCacheProperties cache = new CaptchaCacheProperties();

    @NestedConfigurationProperty
    private CaptchaWatermarkProperties watermark = new CaptchaWatermarkProperties();

    @NestedConfigurationProperty
    private CaptchaSliderProperties slider = new CaptchaSliderProperties();

    @NestedConfigurationProperty
    private CaptchaWordProperties word = new CaptchaWordProperties();

    /**
     * Delegates to the cache group, so after setCache(null) this call throws NullPointerException.
     */
    public Integer getExpire() {
        return cache.getExpire();
    }

    public Integer getTotalImages() {
        return totalImages;
    }

    public CaptchaCacheProperties getCache() {
        return cache;
    }

    public CaptchaWatermarkProperties getWatermark() {
        return watermark;
    }

    public CaptchaSliderProperties getSlider() {
        return slider;
    }

    public CaptchaWordProperties getWord() {
        return word;
    }

    public void setCache(final CaptchaCacheProperties cache) {
        this.cache = cache;
    }

    public void setWatermark(final CaptchaWatermarkProperties watermark) {
        this.watermark = watermark;
    }

    public void setSlider(final CaptchaSliderProperties slider) {
        this.slider = slider;
    }

    public void setWord(final CaptchaWordProperties word) {
        this.word = word;
    }

    public void setTotalImages(final Integer totalImages) {
        this.totalImages = totalImages;
    }
}
