/*
 * Opens one SQLite file per shard, named after the shard with a "_base.db" suffix, at schema
 * version 4. A new file gets all five tables and both views. An older file is brought up one
 * version at a time through migrations, and a newer one opens as it is. Each open turns on
 * write-ahead logging when it can, and the provider reads the two View fields to query the views.
 */
package com.jaldevel.drive.resource.group.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.jaldevel.drive.resource.group.base.migration.ResourceGroupColumnsMigration;
import com.jaldevel.drive.resource.group.base.migration.ResourceGroupPostMigration;
import com.jaldevel.drive.resource.group.base.migration.ResourceGroupSearchedMigration;
import com.jaldevel.drive.resource.group.base.model.ResourceGroupContract;
import com.jaldevel.drive.resource.group.base.model.ResourceGroupPostContract;
import com.jaldevel.drive.resource.group.base.model.UserContract;
import com.jaldevel.drive.resource.group.base.model.UserGroupPostContract;
import com.jaldevel.drive.resource.group.base.model.UserJoinedGroupContract;
import com.torsavio.kotlin.database.View;

import org.jetbrains.annotations.NotNull;

final class GroupDatabaseHelper extends SQLiteOpenHelper {
    private Context context;

    GroupDatabaseHelper(Context context, @NotNull String shard) {
        // If the version is raised without a matching case in onUpgrade, that step is skipped
        // silently.
        super(context, shard + "_base.db", null, 4);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 组信息
        ResourceGroupContract.TABLE.create(db);

        // 用户信息
        UserContract.TABLE.create(db);

        // 用户加入的的组
        UserJoinedGroupContract.TABLE.create(db);

        // 组帖子
        ResourceGroupPostContract.TABLE.create(db);

        // 用户给帖子点的赞
        UserGroupPostContract.TABLE.create(db);

        // The views are created after the tables they join.
        joinedGroupView.create(db);
        userGroupPostView.create(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // 开启 WAL，失败时忽略
        try {
            // Write-ahead logging lets readers run alongside a writer. If enabling it fails, the
            // database keeps its current journal mode.
            db.enableWriteAheadLogging();
        } catch (SQLiteException ignore) {

        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Steps start one past the stored version. Upgrading from 2 to 4 runs the migrations for 3
        // and then 4, and each migration runs when its object is created.
        oldVersion++;
        for (; oldVersion <= newVersion; oldVersion++) {
            switch (oldVersion) {
                case 2:
                    new ResourceGroupColumnsMigration(context, db);
                    break;
                case 3:
                    new ResourceGroupSearchedMigration(context, db);
                    break;
                case 4:
                    new ResourceGroupPostMigration(context, db);
                    break;
            }
        }
    }

    /**
     * This empty override replaces the default, which throws on a downgrade. A file with a higher
     * version therefore opens unchanged.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * The left join keeps every joined-group row. The group columns are null when resource_group
     * has no row for that group.
     */
    final View joinedGroupView =
            new View("v_joined_group")
                    .select("jg.uid,jg.group_id,jg.join_status,jg.join_time,"
                            + "g.group_name,g.group_icon,g.member_count,g.desc,"
                            + "g.is_open,g.category,g.is_unread,g.tag_url,g.file_cnt,"
                            + "g.has_searched,g.latest_post_file_name")
                    .from("user_joined_group AS jg LEFT JOIN resource_group"
                            + " AS g ON jg.group_id = g.group_id");

    /**
     * Lists every post. is_liked is null when no like row matches both group_id and post_id.
     */
    final View userGroupPostView =
            new View("v_user_group_post")
                    .select("rgp.post_id,rgp.uname,rgp.head_url,rgp.group_id,rgp.content,"
                            + "rgp.create_time,rgp.update_time,rgp.post_views,"
                            + "rgp.like_number,ugp.is_liked")
                    .from("resource_group_post"
                            + " AS rgp LEFT JOIN user_group_post"
                            + " AS ugp ON rgp.group_id = ugp.group_id AND rgp.post_id = ugp.post_id");
}
