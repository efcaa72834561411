/*
 * Checks that the click-word captcha reads its backgrounds from a file-system directory and draws
 * an image watermark inside its bottom-right corner. Before the context starts, the property
 * source writes a 300x150 dark-gray background into a temporary directory and a 20x10 magenta
 * watermark into a temporary file, and it registers both paths. Each test fetches a background
 * through the running server and decodes it. The directory is static and shared by both tests, so
 * the refresh test leaves only a 320x160 image behind. The watermark test reads the width and
 * height from the decoded image, so it holds in either order.
 */
package com.elnovo.captcha;

import static org.assertj.core.api.Assertions.assertThat;

import com.elnovo.captcha.plugin.clickword.support.ClickWordGeneratorPlugin;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import example.ExampleApplication;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * Click-word backgrounds and an image watermark read from file-system paths.
 */
@SpringBootTest(classes = ExampleApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"elnovo.captcha.watermark.enable=true", "elnovo.captcha.watermark.type=IMAGE",
                "elnovo.captcha.watermark.offset=10", "elnovo.captcha.click-word.font-color-random=false"})
class ImageFilesTests {

    private static Path directory;

    // Runs before the application context is built, so the files already exist when the plugin
    // first loads the directory.
    @DynamicPropertySource
    static void imageFiles(DynamicPropertyRegistry registry) throws IOException {
        directory = Files.createTempDirectory("captcha-images");
        write(directory.resolve("first.png").toFile(), 300, 150, Color.DARK_GRAY);
        Path watermark = Files.createTempFile("watermark", ".png");
        write(watermark.toFile(), 20, 10, Color.MAGENTA);
        registry.add("elnovo.captcha.click-word.original-image-directory", directory::toString);
        registry.add("elnovo.captcha.watermark.image", watermark::toString);
    }

    @LocalServerPort
    private int port;

    @Autowired
    private ClickWordGeneratorPlugin clickWordGeneratorPlugin;

    @Test
    void watermarkImageIsDrawnOffsetFromTheBottomRight() throws Exception {
        BufferedImage background = clickWordBackground();
        // With offset 10 and a 300x150 background, right is 290 and bottom is 140.
        int right = background.getWidth() - 10;
        int bottom = background.getHeight() - 10;
        // Both of these pixels lie inside the watermark. Its bottom-right pixel is (289, 139) and
        // its top-left pixel is (270, 130), because the watermark is 20 wide and 10 high.
        assertThat(new Color(background.getRGB(right - 1, bottom - 1))).isEqualTo(Color.MAGENTA);
        assertThat(new Color(background.getRGB(right - 20, bottom - 10))).isEqualTo(Color.MAGENTA);
        // The pixel at (right, bottom) lies just outside the watermark, which shows that the
        // watermark ends 10 pixels from each edge.
        assertThat(new Color(background.getRGB(right, bottom))).isNotEqualTo(Color.MAGENTA);
    }

    @Test
    void refreshReloadsTheDirectory() throws Exception {
        // Swaps the directory's only image for a wider one, so a width of 320 can come only from a
        // reload after the change.
        write(directory.resolve("second.png").toFile(), 320, 160, Color.GRAY);
        Files.delete(directory.resolve("first.png"));
        clickWordGeneratorPlugin.refreshCaptchaCache();
        assertThat(clickWordBackground().getWidth()).isEqualTo(320);
    }

    private BufferedImage clickWordBackground() throws Exception {
        // The background comes back encoded inside the JSON body at data.background, and the
        // client turns it into an image.
        return CaptchaClient.png(new CaptchaClient(port).post("click_word/code").get("data").get("background"));
    }

    private static void write(File file, int width, int height, Color color) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(color);
        graphics.fillRect(0, 0, width, height);
        ImageIO.write(image, "png", file);
    }
}
