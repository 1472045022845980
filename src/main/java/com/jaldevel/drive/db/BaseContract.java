package com.jaldevel.drive.db;

/**
 * Contracts of the tables served under the app's shared database authority.
 */
public interface BaseContract {

    String AUTHORITY = "com.valnetec.drive.db";
}
