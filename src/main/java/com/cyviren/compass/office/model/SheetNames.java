/*
 * Keeps the workbook's sheet names in a static list shared by all callers, in document order.
 */
package com.cyviren.compass.office.model;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SheetNames {

    private static List<String> sheetNames = new ArrayList<String>();

    /**
     * Returns the live list, which the next load clears and refills.
     */
    public static List<String> getSheetNames() {
        return sheetNames;
    }

    /**
     * The stream is parsed before the list is cleared, so a parse failure keeps the old names, but
     * a document with no sheet elements empties the list and then throws.
     */
    public static void load(InputStream stream) throws Exception {

        Document document = DocumentBuilderFactory.newInstance()
                .newDocumentBuilder().parse(stream);

        sheetNames.clear();

        NodeList childrenNode = document.getDocumentElement()
                .getElementsByTagName("sheet");
        if (childrenNode.getLength() <= 0) {
            throw new Exception();
        }

        for (int positionIndex = 0; positionIndex < childrenNode.getLength(); positionIndex++) {
            Element sheetElement = (Element) childrenNode.item(positionIndex);
            String sheetName = sheetElement.getAttribute("name");
            sheetNames.add(sheetName);
        }
    }
}
