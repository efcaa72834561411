/*
 * Holds the SMS code settings, which are only the code length (6 by default), with accessors
 * generated by Lombok.
 */
package com.elnovo.captcha.spring.boot.autoconfigure;

import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Data
public class SmsCodeProperties {

    private static final Logger log = LoggerFactory.getLogger(SmsCodeProperties.class);

    /**
     * 验证码长度
     */
    private Integer length = 6;

}
