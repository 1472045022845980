/*
 * Reads the first patternFill/fgColor child of a fill element into a ColorModel and renders it as
 * a CSS background-color declaration; without that element toHtml returns an empty string.
 */
package com.cyviren.compass.office.model;

import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Element;

/**
 *
 * 背景填充符.
 *
 */
public class FillModel extends XmlNodeBase {
    private ColorModel fill;

    public FillModel() {
    }

    @Override
    public String toHtml() throws Exception {
        StringBuilder sb = new StringBuilder();
        if (fill != null) {
            sb.append("background-color:");
            sb.append(fill.toHtml());
            sb.append(";");
        }
        return sb.toString();
    }
    
    public void parseFill(Element root) throws Exception {
        this.element = root;
        // Only the foreground color of a pattern fill is read; fills without this path leave fill
        // null.
        scratchElement = (Element) xpath.evaluate("./patternFill/fgColor", this.element, XPathConstants.NODE);
        if (scratchElement != null) {
            fill = new ColorModel();
            fill.parseColor(scratchElement);
        }
    }
}
