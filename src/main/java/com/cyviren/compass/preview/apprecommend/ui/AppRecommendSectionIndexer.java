/*
 * Wraps a cursor in SectionCursor and maps each section's start position to its title by scanning
 * the app_type column in order. buildSectionIndex must be called after construction for sections
 * to be set; on an empty cursor it returns without assigning them.
 */
package com.cyviren.compass.preview.apprecommend.ui;

import android.content.Context;
import android.database.Cursor;

import com.cyviren.compass.preview.apprecommend.SectionCursor;

import java.util.TreeMap;

public class AppRecommendSectionIndexer extends SectionCursor<String> {

    private Context context;

    public AppRecommendSectionIndexer(Context context, Cursor cursor) {
        super(cursor);
        this.context = context;
    }

    public void buildSectionIndex() {
        TreeMap<Integer, String> sections = new TreeMap<>();
        Cursor cursor = getWrappedCursor();
        if (!cursor.moveToFirst()) {
            return;
        }

        boolean flag = true;
        int previousClassification = -1;
        int sectionPosition = 0;
        int sectionCount = 0;

        // Each pass reads one row. A change of app_type, or the end of rows, closes the previous
        // section at sectionPosition and advances the position by that section's row count plus
        // one. Example: three rows of app_type 0 give a single entry, mapping 0 to the empty
        // title.
        while (true) {
            int currentClassification;
            boolean sameSection;

            if (flag) {
                currentClassification = cursor.getInt(cursor.getColumnIndex("app_type"));
                if (currentClassification == previousClassification || previousClassification == -1) {
                    sectionCount++;
                    sameSection = true;
                } else {
                    sameSection = false;
                }
            } else {
                currentClassification = 0;
                sameSection = false;
            }

            // 分类变化或遍历结束时记录上一个分组的位置
            if (!sameSection || !flag) {
                String section = getClassificationTitle(previousClassification);
                sections.put(sectionPosition, section);
                sectionCount++;
                sectionPosition += sectionCount;
                if (!flag) {
                    this.sections = sections;
                    return;
                }
                sectionCount = 1;
            }

            flag = cursor.moveToNext();
            previousClassification = currentClassification;
        }
    }

    /**
     * Only type 0 is accepted; any other app_type makes this throw when its section closes.
     */
    private String getClassificationTitle(int classification) {
        if (classification != 0) {
            throw new IllegalArgumentException("error classification type!");
        }
        return "";
    }
}
