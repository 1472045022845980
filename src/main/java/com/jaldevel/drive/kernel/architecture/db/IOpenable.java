package com.jaldevel.drive.kernel.architecture.db;

/** Gives the open helper of a database. */
public interface IOpenable {

    OpenHelper getOpenHelper();
}
