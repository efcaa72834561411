/*
 * Supplies image captchas either from a pool of pre-rendered image files or by rendering one on
 * demand. refreshCaptchaCache renders a new pool concurrently, naming each file after its code
 * plus a UUID. It retries failed renders, then swaps the volatile path array and deletes the
 * previous files. getCode reads that array without locking: it takes a path, recovers the code and
 * token from the file name, and embeds the file as a data URI. afterPropertiesSet fills the pool
 * once at startup, and later refreshes need an explicit call.
 */
package com.elnovo.captcha.plugin;

import com.elnovo.captcha.EasyCaptcha;
import com.elnovo.captcha.autoconfigure.CaptchaImageProperties;
import com.elnovo.captcha.autoconfigure.CaptchaProperties;
import com.elnovo.captcha.constant.Constants;
import com.elnovo.captcha.metadata.CaptchaCode;
import com.elnovo.captcha.metadata.CaptchaVO;
import com.elnovo.captcha.metadata.GeneratorPlugin;
import com.elnovo.captcha.metadata.RefreshCaptchaCache;
import com.elnovo.captcha.plugin.image.builder.ImageBuilder;
import com.elnovo.captcha.plugin.image.metadata.ImageResult;
import com.elnovo.captcha.toolkit.FileUtils;
import com.elnovo.captcha.toolkit.RandomUtils;
import com.elnovo.captcha.toolkit.UuidUtils;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.StringUtils;

/**
 * <p>
 * 验证码生成增强 图片(easy-captcha)
 * </p>
 */
public class GeneratorImagePlugin implements GeneratorPlugin, RefreshCaptchaCache, InitializingBean {

    private static final Logger log = LoggerFactory.getLogger(GeneratorImagePlugin.class);

    private final CaptchaProperties config;

    /**
     * Null until the first refresh assigns it. Volatile so that getCode threads see a fully built
     * array once it is published; a refresh builds a new array rather than editing the published
     * one.
     */
    private volatile String[] imageCodePaths = null;

    @Override
    public CaptchaCode getCode(CaptchaVO param) {
        CaptchaImageProperties image = config.getImage();
        if (imageCodePaths != null) {
            String imageCodePath = FileUtils.getImageAbsPath(imageCodePaths);
            String fileName = FileUtils.getFileName(imageCodePath);
            // An empty file name falls through to on-demand rendering below.
            if (StringUtils.hasText(fileName)) {
                String imageCoder = FileUtils.toDataUri(imageCodePath, Constants.IMAGE_TYPE);
                // The pool file name begins with the code, so with length 4 a name starting "a7Kq"
                // gives code "a7Kq".
                String code = fileName.substring(0, image.getLength());
                // Removing that leading code leaves the remainder of the file name as the token.
                String token = fileName.replaceFirst(code, "");
                return CaptchaCode.builder()
                        .code(code)
                        .expiresInSeconds(config.getExpire())
                        .backgroundImage(imageCoder)
                        .token(token)
                        .type(getPluginType())
                        .build();
            }
        }
        // Reached with no pool or no usable name: render one image now with a fresh UUID token.
        // Any failure is logged and null is returned, so callers must handle a null result.
        try {
            ImageResult genResult = (ImageResult) EasyCaptcha.simpleImage()
                    .length(image.getLength())
                    .width(image.getWidth())
                    .height(image.getHeight())
                    .doProduce();
            String imageCoder = FileUtils.toDataUri(genResult.getImage(), Constants.IMAGE_TYPE);
            return CaptchaCode.builder()
                    .code(genResult.getCode())
                    .expiresInSeconds(config.getExpire())
                    .backgroundImage(imageCoder)
                    .token(UuidUtils.getUUID())
                    .type(getPluginType())
                    .build();
        } catch (Exception e) {
            log.error("elnovo captcha - 获取验证码图片失败", e);
        }
        return null;
    }

    @Override
    public String getPluginType() {
        return Constants.PLUGIN_IMAGE;
    }

    @Override
    public void refreshCaptchaCache() {
        Instant start = Instant.now();
        CaptchaImageProperties image = config.getImage();
        Integer totalImages = config.getTotalImages();

        // This shared builder is used only by the retry pass, which runs sequentially after all
        // tasks finish.
        ImageBuilder imageBuilder = (ImageBuilder) EasyCaptcha.simpleImage()
                .width(image.getWidth())
                .height(image.getHeight());
        // Captured before rebuilding so these files can be deleted after the swap.
        String[] oldImageCodePaths = this.imageCodePaths;
        String[] imageCodePaths = new String[totalImages];
        // Thread-safe because async tasks append to it concurrently; each entry has the form
        // index&path.
        List<String> errorIndex = new CopyOnWriteArrayList<>();
        List<CompletableFuture<Void>> completableFutures = new ArrayList<>();
        for (int index = 0; index < config.getTotalImages(); index++) {
            // Pairing the code with a UUID in the name keeps file names distinct even when random
            // codes repeat.
            String imageCode = RandomUtils.generateVerifyCode(image.getLength());
            String imageAbsPath = FileUtils.getImageAbsPath(
                    image.getImageCacheDirectory(),
                    Arrays.asList(imageCode, UuidUtils.getUUID()),
                    Constants.IMAGE_TYPE);
            // The slot is filled before rendering, so every index holds a path even if its render
            // fails.
            imageCodePaths[index] = imageAbsPath;
            // Effectively final copy of the loop index for the lambda.
            int errorImageIndex = index;
            // Without an executor argument, runAsync uses the common ForkJoinPool.
            CompletableFuture<Void> voidCompletableFuture = CompletableFuture.runAsync(() ->
                    {
                        boolean isError = false;
                        try (OutputStream outputStream = Files.newOutputStream(Paths.get(imageAbsPath),
                                StandardOpenOption.CREATE, StandardOpenOption.WRITE)) {
                            // Each task renders with its own builder, so no task sets another's code.
                            ImageBuilder taskImageBuilder = (ImageBuilder) EasyCaptcha.simpleImage()
                                    .width(image.getWidth())
                                    .height(image.getHeight());
                            ImageResult genResult = (ImageResult) taskImageBuilder
                                    .code(imageCode)
                                    .doProduce();
                            ImageIO.write(genResult.getImage(), Constants.IMAGE_TYPE, outputStream);
                        } catch (Exception e) {
                            isError = true;
                        }
                        // 记录失败的序号与路径, 稍后重试
                        if (isError) {
                            // For example "3&/cache/x.png" records slot 3 and its path.
                            errorIndex.add(errorImageIndex + "&" + imageAbsPath);
                        }
                    }
            );
            completableFutures.add(voidCompletableFuture);
        }
        try {
            // Waits for every render task, then retries the failures; get() blocks until the retry
            // pass ends.
            CompletableFuture.allOf(completableFutures.toArray(new CompletableFuture[0])).thenRun(() -> {
                for (String errorInfo : errorIndex) {
                    // A limit of 2 splits only at the first "&", so "3&/a&b.png" gives "3" and
                    // "/a&b.png".
                    String[] split = errorInfo.split("&", 2);
                    String errImgAbsPath = split[1];
                    try (OutputStream outputStream = Files.newOutputStream(Paths.get(errImgAbsPath),
                            StandardOpenOption.CREATE, StandardOpenOption.WRITE)) {
                        String fileName = errImgAbsPath.substring(errImgAbsPath.lastIndexOf(Constants.PATH_SEPARATOR) + 1);
                        // Recovers the code as the text before the delimiter, matching how the
                        // name was built above.
                        String code = fileName.substring(0, fileName.indexOf(Constants.IMAGE_NAME_DELIMITER));
                        ImageResult genResult = (ImageResult) imageBuilder.code(code).doProduce();
                        ImageIO.write(genResult.getImage(), Constants.IMAGE_TYPE, outputStream);
                    } catch (Exception e) {
                        // 重试仍失败时, 用另一张图片的路径顶替
                        imageCodePaths[Integer.parseInt(split[0])] = FileUtils.getImageAbsPath(imageCodePaths);
                    }
                }
            }).get();
        } catch (InterruptedException | ExecutionException e) {
            // Interruption or a failure in the retry pass is only logged; the new array is still
            // published below.
            log.error("elnovo captcha - 创建新验证码图片失败", e);
        }
        // Publishing before deleting means new getCode calls choose from the new pool.
        this.imageCodePaths = imageCodePaths;
        if (oldImageCodePaths != null) {
            for (int i = 0; i < oldImageCodePaths.length; i++) {
                try {
                    // A false result means the file was already gone; it is logged and the loop
                    // continues.
                    boolean flag = Files.deleteIfExists(Paths.get(oldImageCodePaths[i]));
                    if (!flag) {
                        log.warn("elnovo captcha - 删除旧的验证码图片失败: {}", oldImageCodePaths[i]);
                    }
                } catch (Exception e) {
                    log.warn(String.format("elnovo captcha - 删除旧的验证码图片失败: %s", oldImageCodePaths[i]), e);
                }
            }
        }
        log.info("elnovo captcha - 生成图片验证码任务总耗时={} 毫秒", Instant.now().toEpochMilli() - start.toEpochMilli());
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Runs after Spring injects config, so the pool is filled before the bean is used; startup
        // waits for the whole render.
        this.refreshCaptchaCache();
    }

    public GeneratorImagePlugin(final CaptchaProperties config) {
        this.config = config;
    }
}
