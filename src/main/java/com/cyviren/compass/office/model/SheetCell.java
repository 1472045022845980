/*
 * Reads one c element of a sheet into its position, style and display text, then renders it as an
 * HTML table cell. Callers must give it the sheet's MergeCells and hyperlink map before toHtml,
 * which reads both without null checks. reset clears them along with the parsed fields, so both
 * must be set again after each reset.
 */
package com.cyviren.compass.office.model;

import android.graphics.Point;
import android.text.TextUtils;

import com.cyviren.compass.office.constant.OfficeConstants;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

public class SheetCell extends XmlNodeBase {

    protected int column;
    protected int row;
    protected MergeCells merges;

    private String cellRef;
    private String cellType;
    private CellStyle style;
    private String text;
    private Map<String, String> hyperlinks = new HashMap<String, String>();

    public String toHtml() throws Exception {
        Point mergeSpan = merges.getMergeSpan(column, row);
        // Cells covered by a merge but not at its top-left return null, so no td is written for
        // them.
        if (mergeSpan == null && merges.isInMerge(column, row)) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("<td ");
        if (style != null) {
            builder.append("style=\"");
            builder.append(style.toCss());
            builder.append("\" ");
        }
        if (mergeSpan != null) {
            builder.append("rowspan=\"");
            // getMergeSpan puts the row count in x and the column count in y.
            builder.append(mergeSpan.x);
            builder.append("\" colspan=\"");
            builder.append(mergeSpan.y);
            builder.append("\"");
        }
        builder.append(">");
        builder.append("\n");
        if (text == null) {
            text = "";
        }
        // Links are keyed by the cell reference read from the r attribute.
        String link = (cellRef != null) ? hyperlinks.get(cellRef) : null;
        if (link != null) {
            builder.append("<a href=\"");
            // Both the link and the text are HTML-encoded before being written.
            builder.append(TextUtils.htmlEncode(link));
            builder.append("\">\n");
            builder.append(TextUtils.htmlEncode(text));
            builder.append("\n</a>\n");
        } else {
            builder.append(TextUtils.htmlEncode(text));
            builder.append("\n");
        }
        builder.append("</td>\n");
        return builder.toString();
    }

    public int getRow() {
        return row;
    }

    public void parse(Element cell) throws Exception {
        element = cell;

        cellRef = element.getAttribute("r");
        // With no r attribute, column and row keep whatever values they held before.
        if (!TextUtils.isEmpty(cellRef)) {
            Point point = OfficeConstants.parseCellReference(cellRef);
            column = point.x;
            row = point.y;
        }
        try {
            // A missing or non-numeric s attribute throws here, leaving the cell with no style and
            // so no number formatting.
            int sStyle = Integer.valueOf(element.getAttribute("s"));
            style = StyleRegistry.getCellStyle(sStyle);
        } catch (Exception e) {
            style = null;
            e.printStackTrace();
        }
        cellType = element.getAttribute("t");
        childNodes = element.getElementsByTagName("v");
        if (childNodes.getLength() > 0) {
            scratchElement = (Element) childNodes.item(0);
            // No t attribute means a number, formatted by the style's numFmtId. "s" means an index
            // into the shared strings, and any other type keeps the raw value. Only the first v
            // element is read, and a cell without one keeps text null, which renders as empty.
            if (TextUtils.isEmpty(cellType)) {
                if (style != null) {
                    text = CellNumberFormat.formatValue(scratchElement.getTextContent(), style.getNumFmtId());
                } else {
                    text = scratchElement.getTextContent();
                }
            } else if (cellType.equals("s")) {
                //这里的数据是从共享资源池里获得
                text = SharedStrings.getString(scratchElement.getTextContent());
            } else {
                text = scratchElement.getTextContent();
            }
        }
    }

    @Override
    public void reset() {
        cellType = null;
        style = null;
        text = null;
        merges = null;
        hyperlinks = null;
        cellRef = null;
    }

    public void setHyperlinks(Map<String, String> hyperlinks) {
        this.hyperlinks = hyperlinks;
    }

    public void setMerges(MergeCells merges) {
        this.merges = merges;
    }
}
