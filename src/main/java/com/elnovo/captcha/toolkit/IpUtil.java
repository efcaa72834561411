package com.elnovo.captcha.toolkit;

import javax.servlet.http.HttpServletRequest;

import org.springframework.util.StringUtils;

/**
 * 客户端 IP 工具
 */
public class IpUtil {

    /**
     * 获取客户端真实 IP: X-Forwarded-For 的第一项, 其次 X-Real-IP, 最后为连接地址
     *
     * @param request 请求 request
     * @return IP
     */
    public static String getRealIp(HttpServletRequest request) {
        String forwardedFor = request.getHeader("X-Forwarded-For");
        if (StringUtils.hasText(forwardedFor)) {
            return forwardedFor.split(",")[0].trim();
        }
        String realIp = request.getHeader("X-Real-IP");
        if (StringUtils.hasText(realIp)) {
            return realIp.trim();
        }
        return request.getRemoteAddr();
    }
}
