/*
 * Reads one c:pt point: its idx attribute as the position and the text of its first c:v child as
 * the value.
 */
package com.cyviren.compass.office.model;

import org.w3c.dom.Element;

public class SeriesPoint extends XmlNodeBase {
    private int index;

    private String value;

    public String getValue() {
        return value;
    }

    public int getIndex() {
        return index;
    }

    public void parse(Element rootElement) throws Exception {
        element = rootElement;

        // A missing idx gives "" and makes Integer.valueOf throw NumberFormatException; without
        // c:v the value stays null.
        index = Integer.valueOf(element.getAttribute("idx"));
        childNodes = element.getElementsByTagName("c:v");
        if (childNodes.getLength() > 0) {
            scratchElement = (Element) childNodes.item(0);
            value = scratchElement.getTextContent();
        }
    }
}
