package com.jaldevel.drive.kernel.architecture.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A table and a filter built up in steps (each where is joined with AND, its arguments kept as
 * parameters), then run as a query, update or delete.
 */
public class QueryBuilder {

    private String table;
    private final StringBuilder selection = new StringBuilder();
    private final List<String> args = new ArrayList<>();

    public QueryBuilder table(String table) {
        this.table = table;
        return this;
    }

    public QueryBuilder setTable(String table) {
        return table(table);
    }

    public QueryBuilder from(String table) {
        return table(table);
    }

    /** Adds a filter; an empty one is left out. */
    public QueryBuilder where(String where, String... whereArgs) {
        if (TextUtils.isEmpty(where)) {
            return this;
        }
        if (selection.length() > 0) {
            selection.append(" AND ");
        }
        selection.append('(').append(where).append(')');
        if (whereArgs != null) {
            args.addAll(Arrays.asList(whereArgs));
        }
        return this;
    }

    public String getSelection() {
        return selection.toString();
    }

    public String[] getSelectionArgs() {
        return args.toArray(new String[0]);
    }

    private String table() {
        if (table == null) {
            throw new IllegalStateException("no table set");
        }
        return table;
    }

    private String selectionOrNull() {
        return selection.length() == 0 ? null : selection.toString();
    }

    public Cursor query(SQLiteDatabase db, String[] projection, String orderBy) {
        return db.query(table(), projection, selectionOrNull(), getSelectionArgs(), null, null, orderBy);
    }

    public Cursor query(SQLiteDatabase db, String[] projection, String orderBy, String limit) {
        return db.query(table(), projection, selectionOrNull(), getSelectionArgs(), null, null, orderBy, limit);
    }

    public int update(SQLiteDatabase db, ContentValues values) {
        return db.update(table(), values, selectionOrNull(), getSelectionArgs());
    }

    public int delete(SQLiteDatabase db) {
        return db.delete(table(), selectionOrNull(), getSelectionArgs());
    }

    @Override
    public String toString() {
        return "table=" + table + " selection=" + selection + " args=" + args;
    }
}
