/*
 * Wraps a cursor and inserts header rows at fixed positions so that a list sees headers and data
 * as one sequence. The sections map is keyed by position in that combined sequence, and getCount
 * adds one row per entry. Every move call goes through moveToPosition, which records the combined
 * position and moves the wrapped cursor only for data rows, after mapping to a data index with
 * toCursorPosition. getSectionTitle gives the header in force at any position.
 */
package com.cyviren.compass.preview.apprecommend;

import android.database.Cursor;
import android.database.CursorWrapper;

import androidx.annotation.Nullable;

import java.util.Iterator;
import java.util.TreeMap;

/**
 * Cursor 封装，可以添加分组 section
 *
 */
public class SectionCursor<T> extends CursorWrapper {

    /**
     * Position in the combined sequence; it is kept here because the wrapped cursor is not moved
     * onto header rows.
     */
    private int position = -1;
    //<插入初始位置，分隔数据>
    protected TreeMap<Integer, T> sections = new TreeMap<>();

    public SectionCursor(Cursor cursor) {
        super(cursor);
    }

    public int toCursorPosition(int position) {
        int count = 0;
        // Counts headers placed before position and relies on the TreeMap iterating keys in
        // ascending order to stop at the first key at or past it.
        for (Integer key : sections.keySet()) {
            if (key >= position) {
                break;
            }
            ++count;
        }
        //获取实际索引位
        return position - count;
    }

    /**
     * 获取分组的 title
     */
    @Nullable
    public T getSectionTitle(int sectionPosition) {
        if (sections.isEmpty()) {
            return null;
        }
        T s = sections.get(sectionPosition);
        if (s != null) {
            return s;
        }
        // For a data row, picks the largest header key below it: with headers {0: A, 5: B},
        // position 7 gives B and position 3 gives A.
        int target = sectionPosition;
        for (Integer position : sections.keySet()) {
            if (position >= sectionPosition) {
                break;
            }
            target = position;
        }
        // No header lies before the position, so the first header is used: with only {2: A},
        // position 1 gives A.
        if (target == sectionPosition) {
            target = sections.firstKey();
        }
        return sections.get(target);
    }

    public boolean isSection(int position) {
        // A key mapped to a null title is treated as a data row, the same as an absent key.
        return sections.get(position) != null;
    }

    @Override
    public int getCount() {
        return super.getCount() + sections.size();
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public boolean move(int offset) {
        return moveToPosition(position + offset);
    }

    @Override
    public boolean moveToFirst() {
        return moveToPosition(0);
    }

    @Override
    public boolean moveToLast() {
        return moveToPosition(getCount() - 1);
    }

    @Override
    public boolean moveToNext() {
        return moveToPosition(position + 1);
    }

    @Override
    public boolean moveToPosition(int newPosition) {
        position = newPosition;
        if (!isSection(newPosition)) {
            // On a header row the wrapped cursor stays where it was and true is returned, so
            // column reads there return the previous data row's values.
            return super.moveToPosition(toCursorPosition(newPosition));
        }
        return true;
    }

    @Override
    public boolean moveToPrevious() {
        return moveToPosition(position - 1);
    }
}
