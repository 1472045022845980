package com.cyviren.compass.office.model;

import java.util.Map;

import org.w3c.dom.Element;

/**
 * A cell of a sheet row under the names TableRow and SpannedCell use: a SheetCell whose merge
 * grid, link map and position go by sheetGrid, cellAttributes, rowIndex and columnIndex. A
 * spanned (empty) cell sets its position and grid itself.
 */
public class TableCell extends SheetCell {
    protected int rowIndex;
    protected int columnIndex;
    protected MergeCells sheetGrid;

    public void setSheetGrid(MergeCells sheetGrid) {
        this.sheetGrid = sheetGrid;
        setMerges(sheetGrid);
    }

    public void setCellAttributes(Map<String, String> cellAttributes) {
        setHyperlinks(cellAttributes);
    }

    @Override
    public void parse(Element cell) throws Exception {
        super.parse(cell);
        rowIndex = row;
        columnIndex = column;
    }

    /** The name TableRow drops a cell's content by: reset. */
    public void clear() {
        reset();
    }

    public int getColumnIndex() {
        return columnIndex;
    }
}
