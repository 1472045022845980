package com.jaldevel.drive.kernel.architecture.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedHashMap;
import java.util.Map;

/** A table by name, and columns to add to it: {@link #apply} adds those it does not have yet. */
public class QueryTable {

    private final String name;
    private final Map<String, String> newColumns = new LinkedHashMap<>();

    public QueryTable(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public QueryTable addColumn(String column, String type) {
        newColumns.put(column, type);
        return this;
    }

    public boolean hasColumn(SQLiteDatabase db, String column) {
        try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + name + ")", null)) {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                if (column.equalsIgnoreCase(cursor.getString(nameIndex))) {
                    return true;
                }
            }
        }
        return false;
    }

    public void apply(SQLiteDatabase db) {
        for (Map.Entry<String, String> column : newColumns.entrySet()) {
            if (!hasColumn(db, column.getKey())) {
                db.execSQL("ALTER TABLE " + name + " ADD COLUMN " + column.getKey() + " " + column.getValue());
            }
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
