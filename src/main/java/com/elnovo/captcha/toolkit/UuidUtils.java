/*
 * Produces random identifiers: a UUID with dashes removed, 32 hex characters.
 */
package com.elnovo.captcha.toolkit;

import java.util.UUID;

/**
 * 唯一标识工具
 */
public class UuidUtils {

    /**
     * 随机 UUID (无分隔符)
     */
    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
