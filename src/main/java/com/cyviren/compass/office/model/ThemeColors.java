/*
 * Loads the theme's color scheme into a static list shared by all callers; getColor takes 1-based
 * indices.
 */
package com.cyviren.compass.office.model;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ThemeColors {

    private static List<SchemeColor> colors = new ArrayList<SchemeColor>();

    public static SchemeColor getColor(int index) {
        // Index 1 returns the first scheme color; 0, or an index past the list size, throws
        // IndexOutOfBoundsException.
        return colors.get(index - 1);
    }

    public static void load(InputStream stream) throws Exception {
        Document document = DocumentBuilderFactory.newInstance()
                .newDocumentBuilder().parse(stream);
        colors.clear();

        Element rootElement = document.getDocumentElement();
        // A theme without themeElements/clrScheme causes a NullPointerException here, after the
        // list has already been cleared.
        NodeList clrSchemeNodes = ((Node) XmlNodeBase.xpath.evaluate(
                "./themeElements/clrScheme", rootElement, XPathConstants.NODE))
                .getChildNodes();

        for (int i = 0; i < clrSchemeNodes.getLength(); i++) {
            // Only element children become colors; whitespace text nodes between them are skipped,
            // so positions follow the scheme's element order.
            if (clrSchemeNodes.item(i).getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element childNode = (Element) clrSchemeNodes.item(i);
            SchemeColor refColor = new SchemeColor();
            refColor.parse(childNode);
            colors.add(refColor);
        }
    }
}
