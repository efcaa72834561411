/*
 * Makes slider captchas from two image folders. refreshCaptchaCache lists the template and
 * background files and runs once at startup through init. Each generate call picks one of each at
 * random and copies the template's opaque shape out of the background into a strip at a random
 * spot. It greys and outlines the hole left behind and returns both images as text. The hole's
 * corner is kept as MarkPoint JSON in the code, and the row alone also goes out as the SLIDE_Y
 * extra.
 */
package com.elnovo.captcha.plugin.slider.support;

import com.elnovo.captcha.core.AbstractGeneratorPlugin;
import com.elnovo.captcha.core.CaptchaCode;
import com.elnovo.captcha.enums.CaptchaType;
import com.elnovo.captcha.exception.CaptchaException;
import com.elnovo.captcha.metadata.MarkPoint;
import com.elnovo.captcha.metadata.vo.CaptchaVO;
import com.elnovo.captcha.spring.boot.autoconfigure.CaptchaProperties;
import com.elnovo.captcha.spring.boot.autoconfigure.SliderCodeProperties;
import com.elnovo.captcha.toolkit.AESUtil;
import com.elnovo.captcha.toolkit.FileUtils;
import com.elnovo.captcha.toolkit.JsonUtil;
import com.elnovo.captcha.toolkit.UuidUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.concurrent.ThreadLocalRandom;

import javax.annotation.PostConstruct;
import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 滑动验证码生成器
 *
 */
public class SliderGeneratorPlugin extends AbstractGeneratorPlugin {

    private static final Logger log = LoggerFactory.getLogger(SliderGeneratorPlugin.class);

    /**
     * The background must hold at least this many template widths, counted with integer division.
     * A 60 px template needs a background of 180 px or more.
     */
    public static final int WIDTH_RATE = 3;

    /**
     * The same rule applies to height: a 50 px template needs a background at least 100 px tall.
     */
    public static final int HEIGHT_RATE = 2;

    /**
     * This array is replaced whole by refreshCaptchaCache and is volatile, so generating threads
     * see the new array. Null means it has not been loaded yet.
     */
    private volatile String[] originalImagePaths;

    /**
     * This is listed from the template directory, but generate checks only originalImagePaths for
     * null before using both.
     */
    private String[] templateImagePaths;

    /**
     * This is the divisor used to darken the hole, read once from the slider settings in the
     * constructor.
     */
    private final Integer grayscale;

    private final SliderCodeProperties slider;

    public SliderGeneratorPlugin(CaptchaProperties captchaProperties) {
        super(captchaProperties);
        this.slider = captchaProperties.getSlider();
        this.grayscale = slider.getGrayscale();
    }

    @PostConstruct
    public void init() {
        // The file lists are loaded once the bean is built, so generate has paths before its first
        // call.
        refreshCaptchaCache();
    }

    @Override
    public CaptchaCode generate(CaptchaVO captchaVO) {
        // Missing paths give null here, while a failure during drawing throws CaptchaException
        // instead.
        if (originalImagePaths == null) {
            log.error("滑动底图未初始化成功，请检查路径");
            return null;
        }
        try {
            // An IOException from reading images and the RuntimeException from the size check both
            // land in the catch below.
            SliderCodeInfo sliderCodeInfo = generateSliderImage();
            byte[] srcImageBytes = FileUtils.getImageByteBASE64(sliderCodeInfo.backgroundImage);
            byte[] markImageBytes = FileUtils.getImageByteBASE64(sliderCodeInfo.markImage);
            // backgroundImage is the picture with the grey hole, front is the strip holding the
            // cut piece, and code holds the hole's corner as JSON.
            return CaptchaCode.builder()
                    .backgroundImage(new String(srcImageBytes, StandardCharsets.UTF_8))
                    .front(new String(markImageBytes, StandardCharsets.UTF_8))
                    .code(sliderCodeInfo.markPointJson)
                    .token(UuidUtils.getUUID())
                    .expireIn(getTimeout())
                    .secretKey(AESUtil.getKey())
                    .addExtra(CaptchaCode.SLIDE_Y, sliderCodeInfo.locationY)
                    .type(CaptchaType.SLIDER.name())
                    .build();
        } catch (Exception e) {
            log.error("获取验证码错误: " + e.getMessage(), e);
            throw new CaptchaException("获取验证码失败，请重试");
        }
    }

    @Override
    public String getPluginType() {
        return CaptchaType.SLIDER.name();
    }

    @Override
    public void refreshCaptchaCache() {
        Instant now = Instant.now();
        // Both lists use the same suffix filter. The template list is assigned first and the
        // volatile background list last.
        templateImagePaths = getImagesAbsPaths(slider.getTemplateImageDirectory(), slider.getImageSuffix());
        originalImagePaths = getImagesAbsPaths(slider.getOriginalImageDirectory(), slider.getImageSuffix());
        log.info("生成图片验证码任务总耗时={} 毫秒", Instant.now().toEpochMilli() - now.toEpochMilli());
    }

    /**
     * 生成滑动图
     *
     * @return SliderCodeInfo
     */
    public SliderCodeInfo generateSliderImage() throws IOException {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        // The template and background are picked independently, so every pairing must satisfy the
        // size rule below.
        File templateImage = FileUtils.getRandomImageFile(templateImagePaths, random);
        File originalImage = FileUtils.getRandomImageFile(originalImagePaths, random);
        return createSliderCodeInfo(templateImage, originalImage, grayscale);
    }

    /**
     * 根据滑块图 模板图与底图即可生成一张完整的滑块校验图
     *
     * @param templateFile 模板图（png 透明效果）
     *                     模板图大小需小于原图
     * @param originalFile 原图
     * @param grayscale    灰度值
     * @return SliderCodeInfo
     */
    public SliderCodeInfo createSliderCodeInfo(File templateFile, File originalFile, int grayscale) throws IOException {
        // 读取模板图与原图
        BufferedImage templateImage = ImageIO.read(templateFile);
        // ImageIO.read returns null for a file it cannot decode, and the width calls below would
        // then throw.
        BufferedImage originalImage = ImageIO.read(originalFile);
        ThreadLocalRandom random = ThreadLocalRandom.current();
        // 源模板图的宽、高
        int width = templateImage.getWidth();
        int height = templateImage.getHeight();
        // 源图宽、高
        int srcWidth = originalImage.getWidth();
        int srcHeight = originalImage.getHeight();
        // 在图片上添加水印
        // The watermark is drawn next, before cutting, so the copied piece carries any watermark
        // pixels it covers.
        setWatermark(originalImage);
        // 原图宽高必须大于模板图指定的倍数
        if (srcWidth / width < WIDTH_RATE || srcHeight / height < HEIGHT_RATE) {
            // Example: a 300 by 100 background with a 60 by 60 template passes on width (300 / 60
            // = 5) but fails on height, since 100 / 60 = 1.
            String msg = String.format("模板图片宽高不符合源图片的宽高: 源图片宽必须大于模板图片宽的 %d 倍, 源图片高必须大于模板图片高的 %d 倍", WIDTH_RATE, HEIGHT_RATE);
            throw new RuntimeException(msg);
        }
        // 随机在原图上生成模块的坐标点
        // Both offsets keep a margin of a tenth of the template and keep the piece inside the
        // background. A 60 px template on a 300 px background gives X from 6 to 239, so the right
        // edge reaches at most 299. nextInt needs a positive bound, so the background must exceed
        // the template by more than that margin.
        int locationX = (width / 10) + random.nextInt(srcWidth - width - (width / 10));
        // Rows follow the same formula. A 50 px template on a 150 px background gives Y from 5 to
        // 99, so the lowest covered row is at most 148.
        int locationY = (height / 10) + random.nextInt(srcHeight - height - (height / 10));
        // 创建画布
        // The mark canvas is the template's width and the background's full height. The piece sits
        // at row locationY, so only its horizontal position is left to find.
        BufferedImage newTemplateImage = new BufferedImage(width, srcHeight, templateImage.getType());
        // Pixels outside the template shape keep the new image's initial zero value.
        Graphics2D graphics = newTemplateImage.createGraphics();
        graphics.setBackground(Color.white);
        // 根据模板图片矩阵绘制区块底图, 截取原图并处理灰度相关信息
        cutImageByTemplate(originalImage, templateImage, newTemplateImage, grayscale, locationX, locationY);
        // 防锯齿
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.setStroke(new BasicStroke(5F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL));
        graphics.drawImage(newTemplateImage, 0, 0, null);
        graphics.dispose();
        // The JSON holds the top-left corner of the hole in the background, the same corner the
        // piece was cut from.
        String markPointJson = JsonUtil.toJsonString(new MarkPoint(locationX, locationY));
        // 返回封装
        return new SliderCodeInfo(originalImage, newTemplateImage, markPointJson, locationY);
    }

    /**
     * 根据模板切图
     *
     * @param oriImage         原图
     * @param templateImage    模板图
     * @param newTemplateImage 新抠出的小图
     * @param grayscale        灰色
     * @param locationX        随机扣取坐标X
     * @param locationY        随机扣取坐标Y
     */
    private static void cutImageByTemplate(BufferedImage oriImage,
                                           BufferedImage templateImage,
                                           BufferedImage newTemplateImage,
                                           int grayscale,
                                           int locationX,
                                           int locationY) {
        // 源模板图的宽
        int cutWidth = templateImage.getWidth();
        // 源模板图的高
        int cutHeight = templateImage.getHeight();
        // Each template pixel is visited column by column. An opaque one is copied into the strip
        // and greyed in the background, then pixels on the shape's edge are outlined.
        for (int i = 0; i < cutWidth; i++) {
            for (int j = 0; j < cutHeight; j++) {
                // 如果图片上像素大于0 则直接保持底图色
                int templateRgb = templateImage.getRGB(i, j);
                // getRGB returns packed ARGB in an int, so any alpha of 128 or more sets the sign
                // bit and makes the value negative. Those pixels count as the shape, and lower
                // alpha counts as outside.
                if (templateRgb < 0) {
                    // x,y 为随机生成的坐标 , copy 原图上对应的位置颜色值
                    int rgb = oriImage.getRGB(locationX + i, locationY + j);
                    // The piece keeps its column i but moves down to the hole's row, because the
                    // strip is as tall as the background.
                    newTemplateImage.setRGB(i, locationY + j, rgb);
                    // 获取该点像素的RGB的颜色
                    int r = 0xff & rgb;
                    // Only the sum of the three low bytes is used below, so which byte gets which
                    // name does not change the grey value.
                    int g = 0xff & (rgb >> 8);
                    int b = 0xff & (rgb >> 16);
                    // 灰度
                    // With grayscale 3 the sum becomes an average: 30, 60 and 90 give 60. A
                    // grayscale of zero throws ArithmeticException.
                    int gray = (r + g + b) / grayscale;
                    // 设置为不透明的灰度
                    rgb = 0xff << 24 | gray << 16 | gray << 8 | gray;
                    // 绘制一个障碍图
                    oriImage.setRGB(locationX + i, locationY + j, rgb);
                }

                // 模板图边界描线处理
                if (i == cutWidth - 1 || j == cutHeight - 1) {
                    // The last column and row have no right or lower neighbour, so they get no
                    // outline, and the getRGB calls below stay in range.
                    continue;
                }
                // 获取右侧与下方的像素值
                int rightRgb = templateImage.getRGB(i + 1, j);
                // A pixel is outlined when it and its right or lower neighbour fall on different
                // sides of the same sign test used for the shape.
                int downRgb = templateImage.getRGB(i, j + 1);
                // 透明与不透明像素的交界处
                if ((templateRgb >= 0 && rightRgb < 0)
                        || (templateRgb < 0 && rightRgb >= 0)
                        || (templateRgb >= 0 && downRgb < 0)
                        || (templateRgb < 0 && downRgb >= 0)) {
                    // 这里使用纯白色填充
                    newTemplateImage.setRGB(i, locationY + j, Color.white.getRGB());
                    // White goes to both images at the same offset, so the rim of the piece
                    // matches the rim of the hole. It also overwrites the grey written above for
                    // border pixels.
                    oriImage.setRGB(locationX + i, locationY + j, Color.white.getRGB());
                }
            }
        }
    }

    /**
     * 滑块验证码信息区
     */
    private static class SliderCodeInfo {

        /**
         * 原图
         */
        private final BufferedImage backgroundImage;

        /**
         * 模板图
         */
        private final BufferedImage markImage;

        /**
         * 坐标点信息
         */
        private final String markPointJson;

        /**
         * 滑块Y坐标
         */
        private final int locationY;

        /**
         * Holds one result of createSliderCodeInfo: both images, the corner as JSON and the row on
         * its own. generate reads these private fields directly.
         */
        public SliderCodeInfo(BufferedImage backgroundImage, BufferedImage markImage, String markPointJson, int locationY) {
            this.backgroundImage = backgroundImage;
            this.markImage = markImage;
            this.markPointJson = markPointJson;
            this.locationY = locationY;
        }

    }

}
