/*
 * Turns a color element into a CSS color string. parseColor prefers the rgb attribute. Otherwise
 * it looks up the theme index in ThemeColors and may prefix an alpha byte derived from tint.
 * Either way the hex string then goes through convertHex. toHtml returns the result, or an empty
 * string when it is null.
 */
package com.cyviren.compass.office.model;

import android.text.TextUtils;

import org.w3c.dom.Element;

/**
 * 颜色信息.
 *
 */
public class ColorModel extends XmlNodeBase {
    private String color;

    public ColorModel() {
    }

    /**
     * Returns null for any length other than 6 or 8 and for non-hex digits. Example: FF0000 gives
     * rgb(255,0,0), and 80FF0000 gives rgba(255,0,0,0.50196...), where the leading byte is divided
     * by 255.
     */
    private String convertHex(String rgb) {
        String rrgb = null;
        if (rgb.length() == 6) { // 只提供了固定的Hex颜色 #RRGGBB 模式
            try {
                String red = rgb.substring(0, 2);
                String green = rgb.substring(2, 4);
                String blue = rgb.substring(4, 6);
                rrgb = "rgb(" + Integer.parseInt(red, 16) + "," + Integer.parseInt(green, 16) + "," + Integer.parseInt(blue, 16)
                        + ")";
            } catch (NumberFormatException e) {
                e.getMessage();
            }

        } else if (rgb.length() == 8) { // 提供了Alpha信息 #AARRGGBB 模式
            try {
                String alpha = rgb.substring(0, 2);
                String red = rgb.substring(2, 4);
                String green = rgb.substring(4, 6);
                String blue = rgb.substring(6, 8);
                rrgb = "rgba(" + Integer.parseInt(red, 16) + "," + Integer.parseInt(green, 16) + "," + Integer.parseInt(blue, 16)
                        + "," + Integer.parseInt(alpha, 16) * 1.0d / 255 + ")";
            } catch (NumberFormatException e) {
                e.getMessage();
            }

        }
        return rrgb;
    }

    @Override
    public String toHtml() throws Exception {
        if (color != null) {
            return color;
        }
        return "";
    }

    public void parseColor(Element root) throws Exception {
        this.element = root;
        color = this.element.getAttribute("rgb");
        if (TextUtils.isEmpty(color)) {
            // 使用主题方式定义颜色
            color = this.element.getAttribute("theme");
            if (!TextUtils.isEmpty(color)) {
                try {
                    // 通过theme的值到ThemeColors取对应的颜色
                    color = ThemeColors.getColor(Integer.valueOf(color)).getColor();
                    // 存在tint时，需要进行明暗度调整
                    String tint = this.element.getAttribute("tint");
                    String trgb;
                    if (tint != null) {
                        try {
                            float p = Float.valueOf(tint);
                            // Maps tint p to an alpha byte: p=0 gives 255-127=128 (hex 80), p=0.5
                            // gives 64 (hex 40), and p=1 gives 0 (written 00). p=-1 gives 256,
                            // whose three hex digits leave the color unprefixed.
                            int adj = (int) (255 - ((p + 1) * 128 - 1));
                            trgb = Integer.toHexString(adj);
                            if (trgb.length() == 1) {
                                trgb = "0" + trgb + color;
                            } else if (trgb.length() == 2) {
                                trgb = trgb + color;
                            } else {
                                trgb = null;
                            }
                            if (trgb != null) {
                                color = trgb;
                            }
                        } catch (NumberFormatException e) {
                            e.getMessage();
                        }
                    }
                    color = convertHex(color);
                } catch (Exception e) {
                    // Any failure in the theme lookup leaves color null, so toHtml falls back to
                    // an empty string.
                    color = null;
                    e.getMessage();
                }
            }
            return;
        }
        color = convertHex(color);
    }
}
