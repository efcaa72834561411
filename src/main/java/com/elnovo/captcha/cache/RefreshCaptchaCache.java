/*
 * Single void, no-argument refresh hook for captcha cache implementers.
 */
package com.elnovo.captcha.cache;

public interface RefreshCaptchaCache {

    void refreshCaptchaCache();

}
