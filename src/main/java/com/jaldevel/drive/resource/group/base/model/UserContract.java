/*
 * Declares the user table, keyed by uid with the REPLACE option; each of its four columns is
 * marked not null.
 */
package com.jaldevel.drive.resource.group.base.model;

import com.torsavio.kotlin.database.Column;
import com.torsavio.kotlin.database.NotNull;
import com.torsavio.kotlin.database.PrimaryKey;
import com.torsavio.kotlin.database.Table;
import com.torsavio.kotlin.database.Type;
import com.torsavio.kotlin.database.shard.ShardUri;

public interface UserContract {

    Column uidColumn = new Column("uid")
            .type(Type.TEXT)
            .constraint(new PrimaryKey(false, "REPLACE"))
            .constraint(new NotNull());

    Column userNameColumn = new Column("user_name").type(Type.TEXT).constraint(new NotNull());

    Column avatarColumn = new Column("avatar").type(Type.TEXT).constraint(new NotNull());

    Column roleColumn = new Column("role").type(Type.INTEGER).constraint(new NotNull());

    Table userTable = new Table("user")
            .column(uidColumn)
            .column(userNameColumn)
            .column(avatarColumn)
            .column(roleColumn);

    /**
     * Interface fields initialize in textual order, so begin() runs once, after userTable is
     * built, and initialized is always true.
     */
    boolean initialized = begin();

    /**
     * As a static interface method, begin can only be called as UserContract.begin().
     */
    static boolean begin() {
        // Builds the user content URI while the interface is initialized
        new ShardUri("content://com.valnetec.drive.resource.group.base/user");
        return true;
    }

    // The names the repositories, mappers and models read these columns and tables by.
    Table TABLE = userTable;
}
