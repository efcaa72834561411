package com.elnovo.captcha.toolkit;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding 加解密, 密钥为 16 位字符串, 密文为标准 Base64
 */
public class AESUtil {

    private static final String ALGORITHM = "AES";

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private static final int KEY_LENGTH = 16;

    /**
     * 生成随机密钥
     *
     * @return 16 位密钥
     */
    public static String getKey() {
        return RandomUtils.generateVerifyCode(KEY_LENGTH);
    }

    /**
     * 加密
     *
     * @param content 明文
     * @param key     密钥
     * @return Base64 密文
     */
    public static String aesEncrypt(String content, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), ALGORITHM));
        return Base64.getEncoder().encodeToString(cipher.doFinal(content.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * 解密
     *
     * @param base64 Base64 密文
     * @param key    密钥
     * @return 明文
     */
    public static String aesDecrypt(String base64, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), ALGORITHM));
        return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }
}
