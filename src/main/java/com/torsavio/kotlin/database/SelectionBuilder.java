package com.torsavio.kotlin.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Collects the table (or view) and the selection of one provider call, then runs it. Each where
 * adds a clause; the clauses are joined with AND.
 */
public class SelectionBuilder {
    private String table;
    private final StringBuilder selection = new StringBuilder();
    private final ArrayList<String> selectionArgs = new ArrayList<>();

    public SelectionBuilder table(Table table) {
        this.table = table.toString();
        return this;
    }

    public SelectionBuilder view(View view) {
        this.table = view.toString();
        return this;
    }

    public SelectionBuilder setTable(String table) {
        this.table = table;
        return this;
    }

    public SelectionBuilder where(String selection, String... selectionArgs) {
        if (TextUtils.isEmpty(selection)) {
            return this;
        }
        if (this.selection.length() > 0) {
            this.selection.append(" AND ");
        }
        this.selection.append('(').append(selection).append(')');
        if (selectionArgs != null) {
            this.selectionArgs.addAll(Arrays.asList(selectionArgs));
        }
        return this;
    }

    private String checkedTable() {
        if (table == null) {
            throw new IllegalStateException("Table not specified");
        }
        return table;
    }

    private String selection() {
        return selection.length() == 0 ? null : selection.toString();
    }

    private String[] args() {
        return selectionArgs.isEmpty() ? null : selectionArgs.toArray(new String[0]);
    }

    public Cursor query(SQLiteDatabase db, String[] columns, String groupBy, String having,
                        String orderBy, String limit) {
        return db.query(checkedTable(), columns, selection(), args(), groupBy, having, orderBy, limit);
    }

    public Cursor query(SQLiteDatabase db, String[] columns, String orderBy) {
        return query(db, columns, null, null, orderBy, null);
    }

    public int update(SQLiteDatabase db, ContentValues values) {
        return db.update(checkedTable(), values, selection(), args());
    }

    public int delete(SQLiteDatabase db) {
        // a null selection would delete without telling the count
        String where = selection();
        return db.delete(checkedTable(), where == null ? "1" : where, args());
    }
}
