/*
 * Reads a fill color from a solidFill element and returns it from toHtml, or an empty string when
 * none is set.
 */
package com.cyviren.compass.office.model;

import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SolidColor extends XmlNodeBase {

    private String value;

    @Override
    public String toHtml() throws Exception {
        return (value != null) ? value : "";
    }

    public void parseFill(Element solidFill) throws Exception {
        element = solidFill;
        childNodes = (NodeList) xpath.evaluate("./srgbClr", element, XPathConstants.NODESET);
        if (childNodes.getLength() > 0) {
            scratchElement = (Element) childNodes.item(0);
            value = scratchElement.getAttribute("val");
            return;
        }
        // A sysClr child clears the value; with neither child, any earlier value stays.
        scratchElement = (Element) xpath.evaluate("./sysClr", element, XPathConstants.NODE);
        if (scratchElement != null) {
            value = null;
        }
    }
}
