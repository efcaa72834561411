package com.elnovo.captcha.toolkit;

import com.elnovo.captcha.constant.CaptchaConstants;
import com.elnovo.captcha.exception.CaptchaException;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.ThreadLocalRandom;

import javax.imageio.ImageIO;

import org.springframework.util.ClassUtils;

/**
 * 文件与图片工具
 */
public class FileUtils {

    /**
     * 资源的绝对路径: "classpath:" 开头时为该资源在磁盘上的路径, 否则原样返回
     *
     * @param path 资源路径
     * @return 绝对路径
     */
    public static String getAbsPath(String path) {
        if (!path.startsWith(CaptchaConstants.CLASS_PATH)) {
            return path;
        }
        String resource = path.substring(CaptchaConstants.CLASS_PATH.length());
        if (resource.startsWith(CaptchaConstants.PATH_SEPARATOR)) {
            resource = resource.substring(1);
        }
        URL url = ClassUtils.getDefaultClassLoader().getResource(resource);
        if (url == null) {
            throw new CaptchaException("资源不存在: %s", path);
        }
        String absPath = URLDecoder.decode(url.getPath(), StandardCharsets.UTF_8);
        String os = System.getenv(CaptchaConstants.OS_KEY);
        if (os != null && os.startsWith(CaptchaConstants.WINDOWS) && absPath.startsWith(CaptchaConstants.PATH_SEPARATOR)) {
            return absPath.substring(1);
        }
        return absPath;
    }

    /**
     * 图片转为 PNG 并 Base64 编码
     */
    public static byte[] getImageByteBASE64(BufferedImage image) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        ImageIO.write(image, "png", outputStream);
        return Base64.getEncoder().encode(outputStream.toByteArray());
    }

    /**
     * 随机取一张图片
     */
    public static File getRandomImageFile(String[] paths, ThreadLocalRandom random) {
        return new File(paths[random.nextInt(paths.length)]);
    }
}
