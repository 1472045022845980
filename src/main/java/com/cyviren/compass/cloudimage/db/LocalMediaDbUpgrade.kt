package com.cyviren.compass.cloudimage.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.torsavio.kotlin.database.Column
import com.torsavio.kotlin.database.NotNull
import com.torsavio.kotlin.database.Table
import com.torsavio.kotlin.database.Type
import com.torsavio.kotlin.extension.d

class LocalMediaDbUpgrade(context: Context, db: SQLiteDatabase) {
    init {
        // 清空local_media表后再新增列
        db.execSQL("DELETE FROM local_media WHERE 1=1")

        // SQLite refuses to add a NOT NULL column without a default, even to an emptied table, so
        // each column added below has one.
        Table("local_media")
            .add(Column("bucket_name", "")
                .type(Type.TEXT)
                .constraint(NotNull())
            )
            .alter(db)

        Table("local_media")
            .add(Column("bucket_id", "0")
                .type(Type.TEXT)
                .constraint(NotNull()))
            .alter(db)
        d("升级成功","hehehehheheheh")
    }
}
