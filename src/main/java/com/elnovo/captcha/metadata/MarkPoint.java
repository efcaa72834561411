/*
 * Pixel coordinate on a captcha image, held as a mutable pair of public int fields.
 */
package com.elnovo.captcha.metadata;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 图片上的坐标点, JSON 形式为 {"x":..,"y":..}
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class MarkPoint {

    public int x;

    public int y;
}
