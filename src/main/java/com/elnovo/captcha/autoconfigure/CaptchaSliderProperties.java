/*
 * Plain holder of slider captcha defaults: a 480 by 240 canvas, a margin of 8, a slider of 80 with
 * an inner size of 5, and two image locations. Values arrive through the setters when Spring binds
 * elnovo.captcha.slider; for example, elnovo.captcha.slider.width=600 leads to setWidth(600).
 */
package com.elnovo.captcha.autoconfigure;

/**
 * Slider defaults, bound under elnovo.captcha.slider. Unlike the other fields, margin is public,
 * so it can change without going through setMargin.
 */
public class CaptchaSliderProperties {

    /**
     * 画布宽度
     */
    private Integer width = 480;

    /**
     * 画布高度
     */
    private Integer height = 240;

    /**
     * 边距
     */
    public Integer margin = 8;

    /**
     * 滑块大小
     */
    private Integer sliderSize = 80;

    /**
     * 滑块内部画布大小
     */
    private Integer sliderSubWidth = 5;

    /**
     * 原始图片所在目录
     */
    private String originalImageDirectory = "classpath:static/pic-click/original/*.png";

    /**
     * 代码图片所在目录
     */
    private String codeImageDirectory = "classpath:static/slider/code";


    public Integer getWidth() {
        return width;
    }

    public Integer getHeight() {
        return height;
    }

    /**
     * Returns the public field, so the value read here can differ from what setMargin last stored
     * if other code wrote the field directly.
     */
    public Integer getMargin() {
        return margin;
    }

    public Integer getSliderSize() {
        return sliderSize;
    }

    public Integer getSliderSubWidth() {
        return sliderSubWidth;
    }

    /**
     * Written as a resource pattern with a classpath: prefix and a *.png wildcard, unlike the code
     * image directory, which names a folder only.
     */
    public String getOriginalImageDirectory() {
        return originalImageDirectory;
    }

    public String getCodeImageDirectory() {
        return codeImageDirectory;
    }

    /**
     * The setters accept null, since the fields are boxed Integer and String, and none of them
     * checks ranges.
     */
    public void setWidth(final Integer width) {
        this.width = width;
    }

    public void setHeight(final Integer height) {
        this.height = height;
    }

    public void setMargin(final Integer margin) {
        this.margin = margin;
    }

    public void setSliderSize(final Integer sliderSize) {
        this.sliderSize = sliderSize;
    }

    public void setSliderSubWidth(final Integer sliderSubWidth) {
        this.sliderSubWidth = sliderSubWidth;
    }

    public void setOriginalImageDirectory(final String originalImageDirectory) {
        this.originalImageDirectory = originalImageDirectory;
    }

    public void setCodeImageDirectory(final String codeImageDirectory) {
        this.codeImageDirectory = codeImageDirectory;
    }
}
