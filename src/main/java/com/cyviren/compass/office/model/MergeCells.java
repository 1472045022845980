/*
 * Holds the merged ranges of one sheet, read from mergeCell elements by parse. It answers whether
 * a cell starts a merge, and how large that merge is, or whether the cell lies inside one. Lookups
 * scan the ranges in order. parse appends, so reset must clear the ranges before another sheet is
 * read. Cell points use x for column and y for row.
 */
package com.cyviren.compass.office.model;

import android.graphics.Point;

import com.cyviren.compass.office.constant.OfficeConstants;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class MergeCells extends XmlNodeBase {

    private List<MergeRange> mergeRanges = new ArrayList<MergeRange>();

    /**
     * 判断是否是起始的格式单元，并判断合并的区域大小
     */
    public Point getMergeSpan(int column, int row) {
        // Only the top-left cell of a range yields a span; every other cell, merged or not, gets
        // null.
        for (int i = 0; i < mergeRanges.size(); i++) {
            MergeRange mergeRange = mergeRanges.get(i);
            if (mergeRange.isStart(column, row)) {
                //是起始的合并单元
                Point span = new Point();
                // x holds the row count and y the column count, the reverse of the input points.
                // For example, a range from column 1, row 1 to column 3, row 2 gives x 2 and y 3.
                span.x = mergeRange.endRow - mergeRange.startRow + 1;
                span.y = mergeRange.endCol - mergeRange.startCol + 1;
                return span;
            }
        }
        return null;
    }

    /**
     * 是否是合并格式单元
     */
    /** getMergeSpan by row first, as spanned cells ask. */
    public Point getSpan(int row, int column) {
        return getMergeSpan(column, row);
    }

    /** isInMerge by row first, as spanned cells ask. */
    public boolean isMerged(int row, int column) {
        return isInMerge(column, row);
    }

    public boolean isInMerge(int column, int row) {
        for (int i = 0; i < mergeRanges.size(); i++) {
            MergeRange mergeRange = mergeRanges.get(i);
            if (mergeRange.contains(column, row)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void parse(Element mergeCells) throws Exception {
        element = mergeCells;
        childNodes = element.getElementsByTagName("mergeCell");
        for (int i = 0; i < childNodes.getLength(); i++) {
            scratchElement = (Element) childNodes.item(i);
            MergeRange range = new MergeRange();
            String refValue = scratchElement.getAttribute("ref");
            String refs[] = refValue.split(":");
            // A ref without exactly one colon, such as a single cell, is skipped, as is any end
            // that parseCellReference cannot read.
            if (refs.length == 2) {
                Point start = OfficeConstants.parseCellReference(refs[0]);
                if (start == null) {
                    continue;
                }
                range.startRow = start.y;
                range.startCol = start.x;
                Point end = OfficeConstants.parseCellReference(refs[1]);
                if (end == null) {
                    continue;
                }
                range.endRow = end.y;
                range.endCol = end.x;
                mergeRanges.add(range);
            }
        }
    }

    @Override
    public void reset() {
        mergeRanges.clear();
    }

    public class MergeRange {
        //合并区域范围
        int startRow, startCol, endRow, endCol;

        public boolean isStart(int column, int row) {
            if (column == startCol && row == startRow) {
                return true;
            }
            return false;
        }

        /**
         * Bounds are inclusive on all four sides.
         */
        public boolean contains(int column, int row) {
            if (column >= startCol && column <= endCol) {
                if (row >= startRow && row <= endRow) {
                    return true;
                }
            }
            return false;
        }
    }
}
