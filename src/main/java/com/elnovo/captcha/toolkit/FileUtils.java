/*
 * Turns configured resource paths into file-system paths and handles image encoding and selection.
 * getAbsPath returns plain paths unchanged and resolves "classpath:" paths through the default
 * class loader. A resource inside a jar has no disk path, so extract and copy write it into a
 * fresh temp directory. EXTRACTED_PATHS, shared across threads, makes that copy happen once per
 * resource URL. The image helpers turn a rendered image into Base64 bytes and pick one of several
 * resolved files at random.
 */
package com.elnovo.captcha.toolkit;

import com.elnovo.captcha.constant.CaptchaConstants;
import com.elnovo.captcha.constant.Constants;
import com.elnovo.captcha.exception.CaptchaException;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import javax.imageio.ImageIO;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.util.ClassUtils;
import org.springframework.util.ResourceUtils;

/**
 * 文件与图片工具
 */
public class FileUtils {

    /**
     * jar 中的 classpath 资源复制出的位置, 以资源 URL 为键
     */
    private static final Map<String, String> EXTRACTED_PATHS = new ConcurrentHashMap<>();

    /**
     * 资源的绝对路径: "classpath:" 开头时为该资源在磁盘上的路径 (在 jar 中时先复制到临时目录), 否则原样返回
     *
     * @param path 资源路径
     * @return 绝对路径
     */
    public static String getAbsPath(String path) {
        // Paths without the classpath prefix are taken as already on disk, so "/data/img" comes
        // back as given.
        if (!path.startsWith(CaptchaConstants.CLASS_PATH)) {
            return path;
        }
        // Class loader resource names are relative, so both the prefix and any leading separator
        // are dropped: "classpath:/static/x" becomes "static/x".
        String resource = path.substring(CaptchaConstants.CLASS_PATH.length());
        if (resource.startsWith(CaptchaConstants.PATH_SEPARATOR)) {
            resource = resource.substring(1);
        }
        URL url = ClassUtils.getDefaultClassLoader().getResource(resource);
        if (url == null) {
            throw new CaptchaException("资源不存在: %s", path);
        }
        // computeIfAbsent on the concurrent map runs the copy at most once per URL. If extract
        // throws, nothing is stored and the next call tries again.
        if (ResourceUtils.isJarURL(url)) {
            // The lambda needs an effectively final variable, and resource may have been
            // reassigned above.
            String jarResource = resource;
            return EXTRACTED_PATHS.computeIfAbsent(url.toString(), key -> extract(jarResource));
        }
        // URL paths are percent-encoded, so a space arrives as "%20" and must be decoded before
        // use as a file path.
        String absPath = URLDecoder.decode(url.getPath(), StandardCharsets.UTF_8);
        String os = System.getenv(CaptchaConstants.OS_KEY);
        // On Windows the URL path looks like "/C:/dir"; dropping the first character yields
        // "C:/dir".
        if (os != null && os.startsWith(CaptchaConstants.WINDOWS) && absPath.startsWith(CaptchaConstants.PATH_SEPARATOR)) {
            return absPath.substring(1);
        }
        return absPath;
    }

    /**
     * 把 jar 中的资源复制到临时目录: 目录时复制其中直接包含的文件, 否则复制该文件
     */
    private static String extract(String resource) {
        try {
            ClassLoader classLoader = ClassUtils.getDefaultClassLoader();
            PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver(classLoader);
            Path directory = Files.createTempDirectory("captcha");
            // deleteOnExit runs in reverse order of registration, so the files registered later
            // are removed before this directory, which is then empty.
            directory.toFile().deleteOnExit();
            if (classLoader.getResource(resource + CaptchaConstants.PATH_SEPARATOR) == null) {
                return copy(resolver.getResource(CaptchaConstants.CLASS_PATH + resource), directory).toString();
            }
            for (Resource child : resolver.getResources(CaptchaConstants.CLASS_PATH + resource + "/*")) {
                if (child.isReadable()) {
                    copy(child, directory);
                }
            }
            return directory.toString();
        } catch (IOException e) {
            // The IOException is wrapped in CaptchaException so it can leave the computeIfAbsent
            // lambda.
            throw new CaptchaException(e);
        }
    }

    private static Path copy(Resource resource, Path directory) throws IOException {
        // The target keeps the resource's own file name inside the fresh temp directory.
        Path target = directory.resolve(resource.getFilename());
        try (InputStream inputStream = resource.getInputStream()) {
            Files.copy(inputStream, target);
        }
        target.toFile().deleteOnExit();
        return target;
    }

    /**
     * 图片转为 PNG 并 Base64 编码
     */
    public static byte[] getImageByteBASE64(BufferedImage image) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // The format comes from Constants.IMAGE_TYPE. The result is Base64 as bytes, not a String.
        ImageIO.write(image, Constants.IMAGE_TYPE, outputStream);
        return Base64.getEncoder().encode(outputStream.toByteArray());
    }

    /**
     * 随机取一张图片
     */
    public static File getRandomImageFile(String[] paths, ThreadLocalRandom random) {
        // An empty paths array makes nextInt(0) throw IllegalArgumentException.
        return new File(paths[random.nextInt(paths.length)]);
    }
}
