/*
 * Converts a Location to text that joins x and y with the configured delimiter, and parses text of
 * that shape back into a Location, rejecting input that is blank or lacks the delimiter.
 */
package com.elnovo.captcha.toolkit;

import com.elnovo.captcha.constant.Constants;
import com.elnovo.captcha.exception.CaptchaException;
import com.elnovo.captcha.metadata.Location;

import org.springframework.util.StringUtils;

/**
 * <p>Location 格式化工具类</p>
 */
public class LocationUtils {

    /**
     * 转成字符串
     *
     * @param location Location
     * @return String
     */
    public static String format(Location location) {
        // With x 12 and y 30, the result is 12, then the delimiter, then 30.
        return String.format("%s%s%s", location.getX(), Constants.LOCATION_DELIMITER, location.getY());
    }

    /**
     * 获取 Location
     *
     * @param data x_y
     * @return Location
     */
    public static Location getLocation(String data) {
        // Null, empty or whitespace-only text, or text without the delimiter, skips to the
        // exception below.
        if (StringUtils.hasText(data) && data.contains(Constants.LOCATION_DELIMITER)) {
            // split reads the delimiter as a regular expression, and only the first two parts are
            // used.
            String[] split = data.split(Constants.LOCATION_DELIMITER);
            // Non-numeric parts make Integer.parseInt throw NumberFormatException rather than
            // CaptchaException.
            return Location.builder()
                    .x(Integer.parseInt(split[0]))
                    .y(Integer.parseInt(split[1]))
                    .build();
        }
        throw new CaptchaException("错误的Location数据");
    }

}
