/*
 * Reads a font element into CSS declarations. parseFont takes the size from the val attribute of
 * the first selected node and a ColorModel from the color child. It sets bold, italic and
 * underline when matching descendant elements exist. toHtml writes one declaration for each value
 * found.
 */
package com.cyviren.compass.office.model;

import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Element;

/**
 * 字体基本属性.
 *
 */
public class FontModel extends XmlNodeBase {
    private ColorModel color;
    private String size;
    private boolean bold;
    private boolean italic;
    private boolean underline;

    public FontModel() {
    }

    @Override
    public String toHtml() throws Exception {
        StringBuilder sb = new StringBuilder();
        if (size != null) {
            sb.append("font-size:");
            sb.append(size);
            sb.append("");
        }
        if (color != null) {
            sb.append("color:");
            sb.append(color.toHtml());
            sb.append(";");
        }
        if (bold) {
            sb.append("font-weight:bold;");
        }
        if (italic) {
            sb.append("font-style:italic;");
        }
        if (underline) {
            sb.append("text-decoration:underline;");
        }
        return sb.toString();
    }

    public void parseFont(Element root) throws Exception {
        this.element = root;
        scratchElement = (Element) xpath.evaluate("", this.element, XPathConstants.NODE);
        if (scratchElement != null) {
            // size is kept as the raw attribute text, with no unit added.
            size = scratchElement.getAttribute("val");
        }
        scratchElement = (Element) xpath.evaluate("./color", this.element, XPathConstants.NODE);
        if (scratchElement != null) {
            color = new ColorModel();
            color.parseColor(scratchElement);
        }
        // Presence alone sets each flag, and attribute values on the matching element are not
        // read. The flags are never cleared, so a second parseFont call can only add styles.
        childNodes = this.element.getElementsByTagName("");
        if (childNodes.getLength() > 0) {
            bold = true;
        }
        
        childNodes = this.element.getElementsByTagName("");
        if (childNodes.getLength() > 0) {
            italic = true;
        }
        childNodes = this.element.getElementsByTagName("");
        if (childNodes.getLength() > 0) {
            underline = true;
        }
    }
}
