/*
 * Holds the column ranges from a sheet's cols element and answers width questions about them.
 * parseCols stores each range in a map keyed by its first column. trimTo clamps or drops ranges
 * beyond the real column count. widthBefore and totalWidth add up pixel widths, counting 72 for
 * each column they meet that no stored range covers.
 */
package com.cyviren.compass.office.model;

import com.cyviren.compass.office.constant.OfficeConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * 存放sheet中cols标签的宽度信息.
 * 
 */
public class ColumnWidths extends XmlNodeBase {
    /**
     * Largest max seen by parseCols; trimTo and clear leave it unchanged, so getMaxColumn still
     * reports the parsed value.
     */
    private int maxIndex = 0;
    
    /** columns info */
    private Map<Integer, ColumnInfo> columns;
    
    public class ColumnInfo {
        public int min;
        public int max;
        public float width;
        
        public int getSpan() {
            return max- min + 1;
        }
    }

    public ColumnWidths() {
        columns = new HashMap<Integer, ColumnInfo>();
    }

    public ColumnInfo getColumn(int index) {
        return columns.get(index);
    }

    /**
     * Walks from column 1 and jumps past each stored range. Example: a range 1-3 of width 50 with
     * query column 6 gives 150, then 72 each for columns 4 and 5, so 294. A range 2-5 of width 40
     * with query 4 gives 72 plus 40*2, so 152. Each running sum is truncated to int.
     */
    public int widthBefore(int columnIndex) {
        int width = 0;
        for (int i=1; i<columnIndex; ++i) {
            ColumnInfo col = getColumn(i);
            if (col == null) {
                width += 72.0F;
            } else if (columnIndex > col.max) {
                width += col.width * col.getSpan();
                i = col.max;
            } else {
                width += col.width * (columnIndex - col.min);
                i = columnIndex - 1;
            }
        }
        return width;
    }
    
    public float totalWidth() {
        float width = 0;
        int index = 0;
        int j=1;
        // Runs columns.size() times. Each pass either adds the range starting at j and moves j
        // past its max, or, when no range starts at j, adds 72 without moving j; index counts the
        // columns covered so far.
        for (int i=1; i<=columns.size(); ++i) {
            ColumnInfo col = getColumn(j);
            if (col == null) {
                width += 72.0F;
                ++index;
                continue;
            }
            
            int span = col.getSpan();
            float cellWidth = 0;
            // Only the last range is capped at 256 columns in all: with 250 columns before it, a
            // range of span 10 and width 20 adds 20*6=120.
            if (i == columns.size()) {
                if (index >= 256) {
                    cellWidth = col.width;
                } else if (index + span <= 256) {
                    cellWidth = col.width * span;
                } else {
                    cellWidth = col.width * (256-index);
                }
            } else {
                cellWidth = col.width * col.getSpan();
            }

            width += cellWidth;
            index += span;
            j = col.max + 1;
        }
        
        return width;
    }
    
    public void parseCols(Element root) throws Exception {
        this.element = root;
        childNodes = this.element.getElementsByTagName("col");
        for (int i=0; i<childNodes.getLength(); ++i) {
            scratchElement = (Element) childNodes.item(i);
            ColumnInfo colInfo = new ColumnInfo();
            try {
                colInfo.min = Integer.valueOf(scratchElement.getAttribute("min"));
                colInfo.max = Integer.valueOf(scratchElement.getAttribute("max"));
                colInfo.width = OfficeConstants.toPixelWidth(Float.valueOf(scratchElement.getAttribute("width")));
                maxIndex = Math.max(maxIndex, colInfo.max);
                // A repeated min replaces the earlier range, and a col with an unparseable
                // attribute is skipped before it reaches the map or maxIndex.
                columns.put(colInfo.min, colInfo);
            } catch (NumberFormatException e) {
                e.getMessage();
            }
        }
    }

    public void clear() {
        columns.clear();
    }

    /**
     * 如果实际行列数小于max指定的值，需要裁剪
     * @param maxColumnReals
     */
    public void trimTo(int maxColumnReals) {
        // Keys are collected first and removed after the loop, since removing from the map while
        // iterating its keySet would throw ConcurrentModificationException.
        List<Integer> envokes = new ArrayList<Integer>();
        for (Integer key : columns.keySet()) {
            if (key > maxColumnReals) {
                envokes.add(key);
                continue;
            }
            ColumnInfo colInfo = columns.get(key);
            colInfo.max = Math.min(colInfo.max, maxColumnReals);
        }
        for (Integer e : envokes) {
            columns.remove(e.intValue());
        }
    }

    public int getMaxColumn() {
        return maxIndex;
    }
}
