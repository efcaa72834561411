/*
 * Builds click-word captchas by drawing distinct random characters onto a randomly chosen
 * background image, each with a random tilt and either a random or black color. One drawn
 * character is left out of the prompt. The others' positions are stored as JSON in the same order
 * as the prompt text. The list of background paths is loaded by init and reloaded by
 * refreshCaptchaCache, and generate refuses to run while it is null. Each CaptchaCode gets a new
 * token and a fresh AES key, which the processor later uses to decrypt the answer.
 */
package com.elnovo.captcha.plugin.clickword.support;

import com.elnovo.captcha.core.AbstractGeneratorPlugin;
import com.elnovo.captcha.core.CaptchaCode;
import com.elnovo.captcha.enums.CaptchaType;
import com.elnovo.captcha.exception.CaptchaException;
import com.elnovo.captcha.metadata.MarkPoint;
import com.elnovo.captcha.metadata.vo.CaptchaVO;
import com.elnovo.captcha.spring.boot.autoconfigure.CaptchaProperties;
import com.elnovo.captcha.spring.boot.autoconfigure.ClickWordCodeProperties;
import com.elnovo.captcha.toolkit.AESUtil;
import com.elnovo.captcha.toolkit.FileUtils;
import com.elnovo.captcha.toolkit.JsonUtil;
import com.elnovo.captcha.toolkit.RandomUtils;
import com.elnovo.captcha.toolkit.UuidUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import javax.annotation.PostConstruct;
import javax.imageio.ImageIO;

import lombok.extern.slf4j.Slf4j;
import lombok.val;

@Slf4j
public class ClickWordGeneratorPlugin extends AbstractGeneratorPlugin {

    private final ClickWordCodeProperties clickWord;

    /**
     * Volatile so a reload on one thread is seen by generate on others; it stays null until the
     * first load.
     */
    private volatile String[] originalImagePaths;

    private final int chineseWordSize;

    /**
     * Half the font size, rounded down by integer division (25 gives 12), used as the horizontal
     * margin inside each word's column.
     */
    private final int chineseWordSizeHalf;

    public ClickWordGeneratorPlugin(CaptchaProperties captchaProperties) {
        super(captchaProperties);
        this.clickWord = captchaProperties.getClickWord();
        this.chineseWordSize = clickWord.getFontSize();
        this.chineseWordSizeHalf = this.chineseWordSize / 2;
    }

    /**
     * Runs once the container has built the bean, so the image paths are ready before the first
     * generate call.
     */
    @PostConstruct
    public void init() {
        refreshCaptchaCache();
    }

    @Override
    public CaptchaCode generate(CaptchaVO captchaVO) {
        if (null == originalImagePaths) {
            throw new CaptchaException("滑动底图未初始化成功，请检查路径!");
        }
        // Any failure while reading, drawing or encoding surfaces as a CaptchaException with a
        // retry message.
        try {
            val imageInfo = generateClickWordImage();
            // The background is returned as Base64 text, decoded from these bytes as UTF-8.
            byte[] srcImageBytes = FileUtils.getImageByteBASE64(imageInfo.backgroundImage);
            return CaptchaCode.builder().token(UuidUtils.getUUID())
                    .code(imageInfo.markPointJson)
                    .backgroundImage(new String(srcImageBytes, StandardCharsets.UTF_8))
                    .front(imageInfo.charset)
                    .expireIn(getTimeout())
                    .secretKey(AESUtil.getKey())
                    .type(CaptchaType.CLICK_WORD.name()).build();
        } catch (Exception e) {
            throw new CaptchaException("获取验证码失败，请重试");
        }
    }

    @Override
    public String getPluginType() {
        return CaptchaType.CLICK_WORD.name();
    }

    @Override
    public void refreshCaptchaCache() {
        Instant now = Instant.now();
        // 根据指定路径获取原图
        originalImagePaths = getImagesAbsPaths(clickWord.getOriginalImageDirectory(), clickWord.getImageSuffix());
        log.info("生成图片验证码任务总耗时={} 毫秒", Instant.now().toEpochMilli() - now.toEpochMilli());
    }

    private ClickWordCodeInfo generateClickWordImage() throws IOException {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        // 获取随机底图和对应图片的资源路径信息
        File originalImage = FileUtils.getRandomImageFile(originalImagePaths, random);
        return createClickWordCodeInfo(originalImage);
    }

    public ClickWordCodeInfo createClickWordCodeInfo(File originalFile) throws IOException {
        // The loaded image is drawn on directly and then copied, so the file on disk is never
        // changed.
        BufferedImage backgroundImage = ImageIO.read(originalFile);
        Integer wordCount = clickWord.getWordTotalCount();
        StringBuilder charset = new StringBuilder();
        List<MarkPoint> pointList = new ArrayList<>();
        Set<String> currentWords = new HashSet<>();
        Graphics backgroundGraphics = backgroundImage.getGraphics();
        int width = backgroundImage.getWidth();
        int height = backgroundImage.getHeight();
        Font font = new Font(clickWord.getFontType(), Font.BOLD, clickWord.getFontSize());
        //随机选出一个不计入点选提示的文字序号
        int num = RandomUtils.getRandomInt(1, wordCount);
        for (int i = 0; i < wordCount; i++) {
            String word;
            // Set.add returns false for a repeat, so this loop draws again until it gets a new
            // character; the pool must hold at least wordCount distinct characters for the loop to
            // finish.
            do {
                word = RandomUtils.getRandomCharset(clickWord.getChineseWord());
            } while (!currentWords.add(word));
            MarkPoint point = randomWordPoint(width, height, i, wordCount);
            // 设置文字颜色
            if (clickWord.getFontColorRandom()) {
                Integer red = RandomUtils.getRandomInt(1, 255);
                Integer green = RandomUtils.getRandomInt(1, 255);
                Integer blue = RandomUtils.getRandomInt(1, 255);
                backgroundGraphics.setColor(new Color(red, green, blue));
            } else {
                backgroundGraphics.setColor(Color.BLACK);
            }
            AffineTransform affineTransform = new AffineTransform();
            // Rotating about the origin tilts each glyph about its own drawing point, by a random
            // angle within the range -45 to 45 degrees passed in.
            affineTransform.rotate(Math.toRadians(RandomUtils.getRandomInt(-45, 45)), 0, 0);
            Font rotatedFont = font.deriveFont(affineTransform);
            backgroundGraphics.setFont(rotatedFont);
            //输出文字
            backgroundGraphics.drawString(word, point.getX(), point.getY());
            if (num - 1 != i) {
                charset.append(word);
                pointList.add(point);
            }
        }
        // The graphics are released before setWatermark, which may return a different image that
        // replaces this one.
        backgroundGraphics.dispose();
        backgroundImage = setWatermark(backgroundImage);
        // Copying into TYPE_INT_RGB drops any alpha channel from the background.
        BufferedImage srcImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics combinedGraphics = srcImage.getGraphics();
        combinedGraphics.drawImage(backgroundImage, 0, 0, null);
        combinedGraphics.dispose();
        // Points are stored in prompt order, and the processor checks click i against point i, so
        // the user must click the words in the order shown.
        String markPointJson = JsonUtil.toJsonString(pointList);
        return new ClickWordCodeInfo(srcImage, markPointJson, charset.toString());
    }

    /**
     * Splits the width into wordCount + 1 columns and places word i inside column i, inset by half
     * the font size, leaving the last column empty; with width 310 and four words the columns are
     * 62 wide, so with a half size of 12 word 0 gets x from 13 to 50 and word 2 gets 136 to 174.
     * If a column is narrower than half the font size, x falls anywhere from 1 + half to the full
     * width. y keeps one font size clear of the top and bottom edges.
     */
    public MarkPoint randomWordPoint(int imageWidth, int imageHeight, int wordSortIndex, int wordCount) {
        int avgWidth = imageWidth / (wordCount + 1);
        int x;
        if (avgWidth < chineseWordSizeHalf) {
            x = RandomUtils.getRandomInt(1 + chineseWordSizeHalf, imageWidth);
        } else {
            if (wordSortIndex == 0) {
                x = RandomUtils.getRandomInt(1 + chineseWordSizeHalf, avgWidth * (wordSortIndex + 1) - chineseWordSizeHalf);
            } else {
                x = RandomUtils.getRandomInt(avgWidth * wordSortIndex + chineseWordSizeHalf, avgWidth * (wordSortIndex + 1) - chineseWordSizeHalf);
            }
        }
        int y = RandomUtils.getRandomInt(chineseWordSize, imageHeight - chineseWordSize);
        return new MarkPoint(x, y);
    }

    /**
     * Carries the finished image, the JSON of the prompted points and the prompt characters from
     * createClickWordCodeInfo back to generate.
     */
    private static class ClickWordCodeInfo {
        private final BufferedImage backgroundImage;

        private final String markPointJson;

        private final String charset;

        public ClickWordCodeInfo(BufferedImage backgroundImage, String markPointJson, String charset) {
            this.backgroundImage = backgroundImage;
            this.markPointJson = markPointJson;
            this.charset = charset;
        }
    }
}
