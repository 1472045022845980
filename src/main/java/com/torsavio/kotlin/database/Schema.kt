package com.torsavio.kotlin.database

import android.content.ContentValues
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase

/**
 * A column or table constraint; its toString is the SQL that follows the definition.
 */
abstract class Constraint

/** SQLite column types that the contracts declare. */
enum class Type { INTEGER, TEXT, BIGINT, BOOLEAN, REAL, BLOB }

/**
 * A column of a contract. Its toString is the column's SQL text (its name, or an expression such
 * as COUNT(x) AS n), so a Column stands wherever a column name is written.
 */
class Column @JvmOverloads constructor(private val name: String, val defaultValue: String? = null) {
    var columnType: Type? = null
        private set
    private val constraints = mutableListOf<Constraint>()

    fun type(type: Type): Column = apply { columnType = type }

    fun constraint(constraint: Constraint): Column = apply { constraints.add(constraint) }

    fun count(): Column = Column("COUNT($name)")

    fun sum(): Column = Column("SUM($name)")

    @Suppress("FunctionName")
    fun AS(alias: String): Column = Column("$name AS $alias")

    /** The column definition of CREATE TABLE and ALTER TABLE ADD COLUMN. */
    fun definition(): String = buildString {
        append(name)
        columnType?.let { append(' ').append(it.name) }
        constraints.forEach { append(' ').append(it) }
        defaultValue?.let { append(" DEFAULT ").append(DatabaseUtils.sqlEscapeString(it)) }
    }

    override fun toString(): String = name
}

/**
 * PRIMARY KEY: on a column without columns, as a table constraint with them.
 */
class PrimaryKey(
    private val autoincrement: Boolean,
    private val conflict: String?,
    private vararg val columns: Column
) : Constraint() {
    /** The same key given by its columns' names, as the share resource schemas write it. */
    constructor(autoincrement: Boolean, conflict: String?, columnNames: Array<String>) :
        this(autoincrement, conflict, *columnNames.map { Column(it) }.toTypedArray())

    override fun toString(): String = buildString {
        if (columns.isNotEmpty()) append(",PRIMARY KEY(${columns.joinToString()})") else append("PRIMARY KEY")
        conflict?.let { append(" ON CONFLICT $it") }
        if (autoincrement && columns.isEmpty()) append(" AUTOINCREMENT")
    }
}

/**
 * A table of a contract: its columns and table constraints make its CREATE TABLE.
 */
class Table(private val name: String) {
    private val columns = mutableListOf<Column>()
    private val constraints = mutableListOf<Constraint>()

    fun column(column: Column): Table = apply { columns.add(column) }

    fun constraint(constraint: Constraint): Table = apply { constraints.add(constraint) }

    fun columns(): List<Column> = columns

    fun create(db: SQLiteDatabase): Table = apply { db.execSQL(createSql()) }

    fun createSql(): String =
        "CREATE TABLE IF NOT EXISTS $name (${columns.joinToString(",") { it.definition() }}${constraints.joinToString("")})"

    fun drop(db: SQLiteDatabase): Table = apply { db.execSQL("DROP TABLE IF EXISTS $name") }

    /** New columns for an existing table; alter adds them. */
    fun add(vararg added: Column): Alter = Alter(added.toList())

    inner class Alter(private val added: List<Column>) {
        fun add(vararg more: Column): Alter = Alter(added + more)

        fun alter(db: SQLiteDatabase) {
            added.forEach { db.execSQL("ALTER TABLE $name ADD COLUMN ${it.definition()}") }
        }
    }

    /**
     * One INSERT of all rows; onConflict is one of SQLiteDatabase.CONFLICT_*. The columns are
     * those that any row holds; a row without one gets the column's default, else NULL.
     */
    fun bulkInsert(values: Array<out ContentValues>, onConflict: Int): String {
        val keys = LinkedHashSet<String>()
        values.forEach { keys.addAll(it.keySet()) }
        val defaults = columns.associate { it.toString() to it.defaultValue }
        val rows = values.joinToString(",") { row ->
            keys.joinToString(",", "(", ")") { key ->
                when {
                    row.containsKey(key) -> literal(row.get(key))
                    defaults[key] != null -> DatabaseUtils.sqlEscapeString(defaults[key])
                    else -> "NULL"
                }
            }
        }
        return "INSERT${CONFLICT[onConflict]} INTO $name (${keys.joinToString(",")}) VALUES $rows"
    }

    /** The same rows as bulkInsert, one INSERT per row, for when one statement is too large. */
    fun bulkInsertGroup(values: Array<out ContentValues>, onConflict: Int): Array<String> =
        values.map { bulkInsert(arrayOf(it), onConflict) }.toTypedArray()

    override fun toString(): String = name

    private fun literal(value: Any?): String = when (value) {
        null -> "NULL"
        is Boolean -> if (value) "1" else "0"
        is Number -> value.toString()
        is ByteArray -> "X'" + value.joinToString("") { "%02X".format(it) } + "'"
        else -> DatabaseUtils.sqlEscapeString(value.toString())
    }

    private companion object {
        val CONFLICT = arrayOf("", " OR ROLLBACK", " OR ABORT", " OR FAIL", " OR IGNORE", " OR REPLACE")
    }
}

/**
 * CREATE VIEW name AS SELECT columns FROM source.
 */
class View(private val name: String) {
    private var columns: String = "*"
    private var source: String = ""
    private var where: String? = null
    private var groupBy: String? = null

    fun select(columns: String): View = apply { this.columns = columns }

    fun groupBy(columns: String): View = apply { groupBy = columns }

    fun where(selection: String): View = apply { where = selection }

    fun from(source: String): View = apply { this.source = source }

    fun create(db: SQLiteDatabase): View = apply {
        db.execSQL("CREATE VIEW IF NOT EXISTS $name AS SELECT $columns FROM $source${where?.let { " WHERE $it" } ?: ""}${groupBy?.let { " GROUP BY $it" } ?: ""}")
    }

    fun drop(db: SQLiteDatabase): View = apply { db.execSQL("DROP VIEW IF EXISTS $name") }

    override fun toString(): String = name
}

/**
 * CREATE INDEX name ON table(columns).
 */
class Index(private val name: String) {
    private var table: String = ""
    private var columns: List<Column> = emptyList()

    fun table(table: Table): Index = apply { this.table = table.toString() }

    fun columns(vararg columns: Column): Index = apply { this.columns = columns.toList() }

    fun create(db: SQLiteDatabase): Index = apply {
        db.execSQL("CREATE INDEX IF NOT EXISTS $name ON $table(${columns.joinToString()})")
    }

    fun drop(db: SQLiteDatabase): Index = apply { db.execSQL("DROP INDEX IF EXISTS $name") }

    override fun toString(): String = name
}
