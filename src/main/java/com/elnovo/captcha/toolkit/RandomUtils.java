/*
 * Supplies thread-local random values: codes built from fixed alphabets, bounded integers and
 * single characters, all through ThreadLocalRandom.
 */
package com.elnovo.captcha.toolkit;

import java.util.concurrent.ThreadLocalRandom;

/**
 * 随机数工具
 */
public class RandomUtils {

    /**
     * 字母与数字, 去掉了易混淆的 0/O/o, 1/I/l
     */
    private static final String VERIFY_CODES = "23456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz";

    private static final String NUMBER_CODES = "0123456789";

    /**
     * 字母与数字验证码
     */
    public static String generateVerifyCode(int length) {
        return generate(VERIFY_CODES, length);
    }

    /**
     * 纯数字验证码
     */
    public static String generateNumberVerifyCode(int length) {
        return generate(NUMBER_CODES, length);
    }

    /**
     * 随机整数, 包含 min 与 max
     */
    public static int getRandomInt(int min, int max) {
        // The upper bound of nextInt is exclusive, so max+1 makes max reachable: (220, 250) yields
        // 220..250. This means max must be below Integer.MAX_VALUE.
        return ThreadLocalRandom.current().nextInt(min, max + 1);
    }

    /**
     * 从字符集中随机取一个字符
     */
    public static String getRandomCharset(String charset) {
        // An empty charset makes nextInt(0) throw.
        return String.valueOf(charset.charAt(ThreadLocalRandom.current().nextInt(charset.length())));
    }

    /**
     * Each position is drawn on its own, so characters can repeat. A length of 0 returns "".
     */
    private static String generate(String sources, int length) {
        StringBuilder code = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            code.append(getRandomCharset(sources));
        }
        return code.toString();
    }
}
