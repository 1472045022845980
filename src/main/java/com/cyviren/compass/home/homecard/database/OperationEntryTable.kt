/*
 * Constructing this class creates the operation entry table in the supplied database from the
 * definition held by OperationEntryContract.
 */
package com.cyviren.compass.home.homecard.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.cyviren.compass.home.homecard.domain.OperationEntryContract

class OperationEntryTable(context: Context, db: SQLiteDatabase) {
    init {
        OperationEntryContract.operationEntryTable.create(db)
    }
}
