/*
 * Immutable row and column pair; the constructor takes the row first, then the column.
 */
package com.cyviren.compass.resource.group.square.list.grid;

public final class GridPosition {
    private final int column;
    private final int row;

    public GridPosition(int row, int column) {
        this.row = row;
        this.column = column;
    }

    public final int getRow() { return row; }
    public final int getColumn() { return column; }
}
