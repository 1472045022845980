/*
 * Loads the workbook styles into three static lists, fonts, fills and cell formats, whose
 * positions are the ids other parts refer to. CellStyle.parse looks up fonts and fills here, and
 * TableRow looks up cell formats by its "s" attribute.
 */
package com.cyviren.compass.office.model;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class StyleRegistry {
    private static List<FontModel> fonts = new ArrayList<FontModel>();

    private static List<FillModel> fills = new ArrayList<FillModel>();

    private static List<CellStyle> cellStyles = new ArrayList<CellStyle>();

    /**
     * Ids index the lists directly, so an id at or past the list size throws
     * IndexOutOfBoundsException.
     */
    public static FillModel getFill(int fillId) {
        return fills.get(fillId);
    }

    public static FontModel getFont(int fontId) {
        return fonts.get(fontId);
    }

    public static CellStyle getCellStyle(int cellStyleId) {
        return cellStyles.get(cellStyleId);
    }

    public static void load(InputStream stream) throws Exception {
        // The document is parsed before anything is cleared, so a parse failure keeps the previous
        // styles.
        Document document = DocumentBuilderFactory.newInstance()
                .newDocumentBuilder().parse(stream);

        fonts.clear();

        fills.clear();

        cellStyles.clear();

        // Fonts and fills must be loaded before cellXfs, since each CellStyle resolves its fontId
        // and fillId while parsing; an xf with an out-of-range id stops the load with the cell
        // format list partly filled.
        Element rootElement = document.getDocumentElement();

        NodeList allFontNodes = (NodeList) XmlNodeBase.xpath.evaluate(
                "./fonts/font", rootElement, XPathConstants.NODESET);
        for (int i = 0; i < allFontNodes.getLength(); i++) {
            Element fontElement = (Element) allFontNodes.item(i);
            FontModel font = new FontModel();
            font.parseFont(fontElement);
            fonts.add(font);
        }

        NodeList fillNodes = (NodeList) XmlNodeBase.xpath.evaluate(
                "./fills/fill", rootElement, XPathConstants.NODESET);
        for (int i = 0; i < fillNodes.getLength(); i++) {
            Element fillElement = (Element) fillNodes.item(i);
            FillModel fill = new FillModel();
            fill.parseFill(fillElement);
            fills.add(fill);
        }

        NodeList allCellStyles = (NodeList) XmlNodeBase.xpath.evaluate(
                "./cellXfs/xf", rootElement, XPathConstants.NODESET);
        for (int i = 0; i < allCellStyles.getLength(); i++) {
            // create cellstyle
            Element cellStyleElement = (Element) allCellStyles.item(i);
            CellStyle cellStyle = new CellStyle();
            cellStyle.parse(cellStyleElement);
            cellStyles.add(cellStyle);
        }
    }
}
