/*
 * Gives access to the current servlet request, its session and the session id through Spring's
 * thread-bound request attributes.
 */
package com.elnovo.captcha.toolkit;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 当前请求上下文工具
 */
public class ServletUtils {

    /**
     * 当前请求, 不在请求中时抛出 IllegalStateException
     */
    public static HttpServletRequest getRequest() {
        // The cast assumes a servlet request context.
        return ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
    }

    /**
     * 当前请求的 session, 不存在时创建
     */
    public static HttpSession getSession() {
        // getSession() with no argument creates a session if none exists.
        return getRequest().getSession();
    }

    public static String getSessionId() {
        return getSession().getId();
    }
}
