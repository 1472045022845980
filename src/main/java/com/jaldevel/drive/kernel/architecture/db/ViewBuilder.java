package com.jaldevel.drive.kernel.architecture.db;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

/**
 * Creates an SQL view: {@code CREATE VIEW IF NOT EXISTS <name> AS SELECT <columns> FROM <table>
 * [WHERE <selection>]}. Without columns the view selects every column.
 */
public class ViewBuilder {

    private final String name;
    private String[] columns;
    private QueryTable table;
    private String selection;

    public ViewBuilder(String name) {
        this.name = name;
    }

    public ViewBuilder columns(String... columns) {
        this.columns = columns;
        return this;
    }

    public ViewBuilder from(QueryTable table) {
        this.table = table;
        return this;
    }

    public ViewBuilder where(String selection) {
        this.selection = selection;
        return this;
    }

    public String toSql() {
        if (table == null) {
            throw new IllegalStateException("view " + name + " has no table");
        }
        StringBuilder sql = new StringBuilder("CREATE VIEW IF NOT EXISTS ").append(name)
                .append(" AS SELECT ")
                .append(columns == null || columns.length == 0 ? "*" : TextUtils.join(",", columns))
                .append(" FROM ").append(table.getName());
        if (!TextUtils.isEmpty(selection)) {
            sql.append(" WHERE ").append(selection);
        }
        return sql.toString();
    }

    public void create(SQLiteDatabase db) {
        db.execSQL(toSql());
    }
}
