/*
 * Loads a watermark picture from the configured path and draws it at its own size onto the given
 * image. It is inset from the bottom-right corner by the configured offset. The input image is
 * changed in place and returned. If the file is missing or any step throws, nothing is drawn and
 * the image comes back as it was.
 */
package com.elnovo.captcha.watermark;

import com.elnovo.captcha.spring.boot.autoconfigure.WatermarkProperties;
import com.elnovo.captcha.toolkit.FileUtils;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageWatermark implements CaptchaWatermark {

    private static final Logger log = LoggerFactory.getLogger(ImageWatermark.class);

    @Override
    public BufferedImage fill(BufferedImage backgroundImage, WatermarkProperties config) {
        try {
            // FileUtils.getAbsPath resolves the configured path, and drawing is skipped unless it
            // names an existing regular file.
            String originalAbsPath = FileUtils.getAbsPath(config.getImage());
            File watermarkFile = Paths.get(originalAbsPath).toFile();
            if (watermarkFile.exists() && watermarkFile.isFile()) {
                BufferedImage watermarkImage = ImageIO.read(watermarkFile);
                Graphics2D graphics = backgroundImage.createGraphics();

                int orgWidth = backgroundImage.getWidth();
                int orgHeight = backgroundImage.getHeight();
                int watermarkWidth = watermarkImage.getWidth();
                int watermarkHeight = watermarkImage.getHeight();
                // Example: a 300x150 image, a 60x20 watermark and offset 5 give x = 235 and y =
                // 125. A watermark wider than the image gives negative coordinates and is clipped.
                int x = orgWidth - watermarkWidth - config.getOffset();
                int y = orgHeight - watermarkHeight - config.getOffset();
                graphics.drawImage(watermarkImage, x, y, watermarkWidth, watermarkHeight, null);
                graphics.dispose();
            }
        } catch (Exception e) {
            log.error("Fill Image Watermark error", e);
        }
        return backgroundImage;
    }
}
