package com.cyviren.compass.office.model;

import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Element;

/**
 * One color of the theme's color scheme (dk1, lt1, accent1 ...), which cells refer to by index:
 * its rgb hex value, from srgbClr, or for a system color the last value it had (sysClr lastClr).
 */
public class SchemeColor extends SolidColor {
    private String color;

    @Override
    public void parse(Element schemeColor) throws Exception {
        element = schemeColor;
        parseFill(schemeColor);
        color = toHtml();
        if (color.isEmpty()) {
            scratchElement = (Element) xpath.evaluate("./sysClr", element, XPathConstants.NODE);
            if (scratchElement != null) {
                color = scratchElement.getAttribute("lastClr");
            }
        }
    }

    public String getColor() {
        return color;
    }
}
