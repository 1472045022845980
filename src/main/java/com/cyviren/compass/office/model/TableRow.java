/*
 * Models one spreadsheet row: the constructor reads its span count, parse reads the height, the
 * row style and the cells, and toHtml writes a tr with each cell, empty cells for skipped columns
 * and padding cells. The merge grid, the shared cell attributes and the default height must be set
 * before parse; the row index and the maximum cell must be set before toHtml. clear releases these
 * and the cells.
 */
package com.cyviren.compass.office.model;

import android.graphics.Point;

import com.cyviren.compass.office.constant.OfficeConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class TableRow extends XmlNodeBase {
    private List<TableCell> cells = new ArrayList<>();

    private float defaultHeight;
    private float height;

    private MergeCells sheetGrid;

    private Map<String, String> cellAttributes = new HashMap<>();

    private Point maxCell;

    /**
     * The upper bound of the "spans" attribute, e.g. "1:5" gives 5; it stays 0 when the attribute
     * is missing, since "" splits into one part.
     */
    private int spans;

    private CellStyle cellStyle;

    private int rowIndex;

    /**
     * Both height getters truncate the pixel float to int.
     */
    public int getDefaultHeight() {
        return (int) defaultHeight;
    }

    public int getHeight() {
        return (int) height;
    }

    public int getSpans() {
        return spans;
    }

    public TableRow(Element rootElement) {
        element = rootElement;
        try {
            String attrSpans = element.getAttribute("spans");
            String[] split = attrSpans.split(":");
            if (split.length == 2) {
                spans = Integer.valueOf(split[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the element passed to the constructor. A missing or non-numeric "ht" falls back to
     * defaultHeight, so setDefaultHeight has to come first.
     */
    public void parse(Element rootElement) throws Exception {
        try {
            height = OfficeConstants
                    .pointToPixel(Float.valueOf(element.getAttribute("ht")));
        } catch (Exception e) {
            height = defaultHeight;
            e.printStackTrace();
        }

        // Only rows marked customFormat="1" get a row style, looked up by "s" in StyleRegistry,
        // which must already be loaded.
        if (element.getAttribute("customFormat").equals("1")) {
            try {
                cellStyle = StyleRegistry.getCellStyle(Integer.valueOf(element
                        .getAttribute("s")));
            } catch (NumberFormatException e) {
                cellStyle = null;
                e.printStackTrace();
            }
        }

        childNodes = element.getElementsByTagName("c");
        for (int i = 0; i < childNodes.getLength(); i++) {
            // Every cell shares this row's merge grid and attribute map, so setSheetGrid and
            // setCellAttributes must precede parse.
            TableCell cell = new TableCell();
            cell.setSheetGrid(sheetGrid);
            cell.setCellAttributes(cellAttributes);
            cell.parse((Element) childNodes.item(i));
            cells.add(cell);
        }
    }

    public String toHtml() throws Exception {
        StringBuilder builder = new StringBuilder();
        builder.append("<tr ");
        if (height > 0) {
            builder.append("height=\"");
            builder.append(height);
            builder.append("px\"");
        }
        if (cellStyle != null) {
            builder.append("style=\"");
            builder.append(cellStyle.toCss());
            builder.append("\" ");
        }
        builder.append(">");
        builder.append("\n");

        // column holds the previous cell's column index, starting at 0; count counts every
        // position handled, including skipped ones the grid reports as merged.
        int column = 0;
        int colIndex = 0;
        int count = 0;
        while (colIndex < cells.size()) {
            TableCell cell = cells.get(colIndex);
            // Columns between the previous cell and this one get SpannedCells, e.g. cells at
            // columns 1 and 4 produce SpannedCells for columns 2 and 3.
            for (int i = column + 1; i < cell.getColumnIndex(); i++) {
                SpannedCell spannedCell = new SpannedCell(rowIndex, i, sheetGrid);
                String html = spannedCell.toHtml();
                count++;
                if (html != null) {
                    builder.append(html);
                }
            }

            // 渲染正常cell
            String html = cell.toHtml();
            count++;
            if (html != null) {
                builder.append(html);
            }
            column = cell.getColumnIndex();
            colIndex++;
        }

        // pad the row with empty cells up to maxCell.y, at most 255 cells
        if (null != maxCell && count < maxCell.y) {
            // For example, maxCell.y 10 with 4 cells pads to 10; maxCell.y 300 with 4 cells pads
            // to 255; maxCell.y 300 with 260 cells adds none.
            int current = 255;
            if (count >= 255 || 255 > maxCell.y) {
                current = maxCell.y;
                if (255 <= current) {
                    current = count;
                }
            }
            String info = "maxCell:" + current;
            while (null != maxCell && count < current) {
                builder.append("<td></td>");
                count++;
            }
        }

        builder.append("\n");
        builder.append("</tr>");
        return builder.toString();
    }

    /**
     * Also clears each cell; afterwards toHtml writes only the tr and, with maxCell null, no
     * padding.
     */
    public void clear() {
        sheetGrid = null;
        maxCell = null;
        cellStyle = null;
        cellAttributes = null;
        for (int i = 0; i < cells.size(); i++) {
            cells.get(i).clear();
        }
        cells.clear();
    }

    /**
     * Sets the current height as well, so a later parse without "ht" keeps this value.
     */
    public void setDefaultHeight(float defaultHeight) {
        this.defaultHeight = defaultHeight;
        this.height = defaultHeight;
    }

    public void setMaxCell(Point maxCell) {
        this.maxCell = maxCell;
    }

    public void setCellAttributes(Map<String, String> cellAttributes) {
        this.cellAttributes = cellAttributes;
    }

    public void setSheetGrid(MergeCells sheetGrid) {
        this.sheetGrid = sheetGrid;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

}
