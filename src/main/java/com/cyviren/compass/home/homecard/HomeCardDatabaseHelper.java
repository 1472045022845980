/*
 * Opens one SQLite file per shard, named by the shard followed by "_homecard.db", at schema
 * version 5. A new file gets all four tables and the three operation entry indexes in onCreate. An
 * older file is stepped forward one version at a time in onUpgrade.
 */
package com.cyviren.compass.home.homecard;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyviren.compass.home.homecard.database.ActivityRecordTable;
import com.cyviren.compass.home.homecard.database.BookMarkTable;
import com.cyviren.compass.home.homecard.database.HomeCardTables;
import com.cyviren.compass.home.homecard.database.OperationEntryTable;
import com.cyviren.compass.home.homecard.domain.ActivityRecordDTOContract;
import com.cyviren.compass.home.homecard.domain.BookMarkDTOContract;
import com.cyviren.compass.home.homecard.domain.HomeCardDTOContract;
import com.cyviren.compass.home.homecard.domain.OperationEntryContract;

import org.jetbrains.annotations.NotNull;

final class HomeCardDatabaseHelper extends SQLiteOpenHelper {
    private Context context;

    HomeCardDatabaseHelper(final Context context, @NotNull final String shard) {
        super(context, shard + "_homecard.db", null, 5);
        this.context = context;
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        HomeCardDTOContract.homeCardTable.create(db);
        ActivityRecordDTOContract.activityRecordTable.create(db);
        OperationEntryContract.operationEntryTable.create(db);
        OperationEntryContract.indexOperationIdOperationTypeUpdateTime.create(db);
        OperationEntryContract.indexOperationType.create(db);
        OperationEntryContract.indexOperationIdOperationType.create(db);
        BookMarkDTOContract.bookMarkTable.create(db);
    }

    /**
     * Left empty so that a file with a higher stored version opens as it is, instead of throwing
     * as SQLiteOpenHelper does by default.
     */
    @Override
    public void onDowngrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    }

    @Override
    public void onOpen(final SQLiteDatabase db) {
        super.onOpen(db);
        // Write-ahead logging is requested on every open. If SQLite refuses, the error is
        // swallowed and the database keeps its current journal mode.
        try {
            db.enableWriteAheadLogging();
        } catch (final SQLiteException e) {
        }
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, int oldVersion, final int newVersion) {
        // The pre-increment makes each pass handle the next version. Example: upgrading from 2 to
        // 5 runs cases 3, 4 and 5 in that order, and case 2 runs only for files at version 1.
        while (++oldVersion <= newVersion) {
            switch (oldVersion) {
                case 2:
                {                    new HomeCardTables(context, db);
                    break;
                }
                case 3:
                {                    new ActivityRecordTable(context, db);
                    break;
                }
                case 4:
                {                    new OperationEntryTable(context, db);
                    break;
                }
                case 5:
                {                    new BookMarkTable(context, db);
                    break;
                }
                default:
                    break;
            }
        }
    }
}
