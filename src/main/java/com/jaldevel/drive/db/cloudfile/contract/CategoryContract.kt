package com.jaldevel.drive.db.cloudfile.contract

import com.torsavio.kotlin.database.Column

/** The cached cloud file's category column (cachefilelist.file_category). */
class CategoryContract private constructor() {
    @JvmField
    val categoryColumn: Column = Column("file_category")

    companion object {
        @JvmField
        val INSTANCE = CategoryContract()
    }
}
