/*
 * Builds a jar in memory that holds one 30x20 PNG under static/jar-images and puts it on the class
 * path through a child class loader. It then checks that both the slider plugin's image directory
 * lookup and FileUtils.getAbsPath resolve classpath: locations inside that jar to files that
 * ImageIO can read.
 */
package com.elnovo.captcha;

import static org.assertj.core.api.Assertions.assertThat;

import com.elnovo.captcha.plugin.slider.support.SliderGeneratorPlugin;
import com.elnovo.captcha.spring.boot.autoconfigure.CaptchaProperties;
import com.elnovo.captcha.toolkit.FileUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/**
 * Default image directories and a watermark image that sit inside a jar on the class path.
 */
class JarResourcesTests {

    @Test
    void classpathResourcesInAJarAreReadFromFiles() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A new TYPE_INT_RGB image is all black. Only its 30x20 size matters, because the asserts
        // check the size.
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        Path jar = Files.createTempFile("captcha-images", ".jar");
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
            // The directory entries are written before the file entry, so the jar lists static/
            // and static/jar-images/ as directories of their own.
            for (String name : new String[]{"static/", "static/jar-images/", "static/jar-images/1.png"}) {
                out.putNextEntry(new JarEntry(name));
                if (name.endsWith(".png")) {
                    out.write(png.toByteArray());
                }
                out.closeEntry();
            }
        }
        Thread thread = Thread.currentThread();
        ClassLoader original = thread.getContextClassLoader();
        // The parent is the current context loader, so classes and resources that are already
        // visible stay visible, and the jar is added on top.
        try (URLClassLoader loader = new URLClassLoader(new URL[]{jar.toUri().toURL()}, original)) {
            thread.setContextClassLoader(loader);
            String[] paths = new SliderGeneratorPlugin(new CaptchaProperties())
                    .getImagesAbsPaths("classpath:static/jar-images", "png");
            assertThat(paths).hasSize(1);
            // A width of 30 shows that the returned path leads to the jar's image and not to some
            // other PNG.
            assertThat(ImageIO.read(new File(paths[0])).getWidth()).isEqualTo(30);
            File watermark = new File(FileUtils.getAbsPath("classpath:static/jar-images/1.png"));
            assertThat(ImageIO.read(watermark).getHeight()).isEqualTo(20);
        } finally {
            // Restores the thread's loader even when an assert fails, so later tests on this
            // thread do not see the temporary jar.
            thread.setContextClassLoader(original);
        }
    }
}
