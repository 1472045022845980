/*
 * Holds a drawing anchor's cell position, a column and a row with EMU offsets, and turns it into a
 * pixel point. parse reads the four values. setColumnWidths and setRows must supply the sheet
 * layout before computePosition, and clear drops those references again.
 */
package com.cyviren.compass.office.model;

import android.graphics.Point;

import com.cyviren.compass.office.constant.OfficeConstants;

import java.util.List;

import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Element;

public class DrawingAnchor extends XmlNodeBase {
    private ColumnWidths columnWidths;

    private List<TableRow> rows;

    private int col;

    private int colOffset;

    private int row;

    private int rowOffset;

    /**
     * x is the width of the columns before the anchor column plus the converted offset, e.g. col 2
     * with colOffset 0 and no widths gives 144.
     */
    public Point computePosition() {
        Point point = new Point(0, 0);
        if (null == columnWidths) {
            // 72 is the default column width
            point.x = (int) (col * 72.0F
                    + OfficeConstants.emuToPixel(colOffset));
        } else {
            point.x = columnWidths.widthBefore(col + 1)
                    + OfficeConstants.emuToPixel(colOffset);
        }

        // y sums the heights of the rows above the anchor, and rows past the end of the list use
        // the first row's default height, e.g. row 3 with heights 20 and 25 and default 15 gives
        // 60 before the offset. rows must be set, and must be non-empty when row exceeds its size.
        TableRow row = null;
        for (int i = 0; i < this.row; i++) {
            if (i < rows.size()) {
                row = rows.get(i);
                point.y += row.getHeight();
            } else {
                row = rows.get(0);
                point.y += row.getDefaultHeight();
            }
        }
        point.y += OfficeConstants.emuToPixel(rowOffset);
        return point;
    }

    public void parse(Element rootNode) throws Exception {
        element = rootNode;

        // A missing child keeps the previous value, which is 0 on a new object; non-numeric text
        // throws NumberFormatException.
        scratchElement = (Element) xpath.evaluate("./col", element,
                XPathConstants.NODE);
        if (scratchElement != null) {
            col = Integer.valueOf(scratchElement.getTextContent());
        }

        scratchElement = (Element) xpath.evaluate("./colOff", element,
                XPathConstants.NODE);
        if (scratchElement != null) {
            colOffset = Integer.valueOf(scratchElement.getTextContent());
        }

        scratchElement = (Element) xpath.evaluate("./row", element,
                XPathConstants.NODE);
        if (scratchElement != null) {
            row = Integer.valueOf(scratchElement.getTextContent());
        }

        scratchElement = (Element) xpath.evaluate("./rowOff", element,
                XPathConstants.NODE);
        if (scratchElement != null) {
            rowOffset = Integer.valueOf(scratchElement.getTextContent());
        }
    }

    public void clear() {
        columnWidths = null;
        rows = null;
    }

    public void setColumnWidths(ColumnWidths columnWidths) {
        this.columnWidths = columnWidths;
    }

    public void setRows(List<TableRow> rows) {
        this.rows = rows;
    }
}
