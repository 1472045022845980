/*
 * Supplies a SQL expression for the current Unix time in milliseconds, whole seconds times 1000.
 */
package com.jaldevel.drive.db.upload;

public class SqlTimeHelper {
    public String getCurrentTimeMillisSql() {
        return "(STRFTIME('%s','now') * 1000)";
    }
}
