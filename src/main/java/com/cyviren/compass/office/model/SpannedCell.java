/*
 * Renders an empty td for a column that has no cell of its own, using the merge grid to decide its
 * spans.
 */
package com.cyviren.compass.office.model;

import android.graphics.Point;

public class SpannedCell extends TableCell {

    public SpannedCell(int row, int col, MergeCells sheetGrid) {
        rowIndex = row;
        columnIndex = col;
        this.sheetGrid = sheetGrid;
    }

    @Override
    public String toHtml() throws Exception {
        // The span's x is written as rowspan and y as colspan; with no span, a position the grid
        // reports as merged returns null, so the row writes nothing for it.
        Point span = sheetGrid.getSpan(rowIndex, columnIndex);
        if (span == null) {
            if (sheetGrid.isMerged(rowIndex, columnIndex)) {
                return null;
            }
        }

        StringBuilder builder = new StringBuilder();
        builder.append("<td ");

        if (span != null) {
            builder.append("rowspan=\"");
            builder.append(span.x);
            builder.append("\" ");
            builder.append("colspan=\"");
            builder.append(span.y);
            builder.append("\"");
        }

        builder.append(">");
        builder.append("</td>\n");
        return builder.toString();
    }
}
