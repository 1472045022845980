/*
 * Defines the schema of the image_tag_config table with the project's database builder. It has a
 * non-null integer tag_id primary key, eleven nullable text columns holding one tag name per
 * language suffix, and two non-null integer flags, is_show and is_modify. Each column is built
 * once as a constant and then attached to the Table, and configUri names the content URI for this
 * table.
 */
package com.cyviren.compass.cloudimage.tag.model;

import com.torsavio.kotlin.database.Column;
import com.torsavio.kotlin.database.NotNull;
import com.torsavio.kotlin.database.PrimaryKey;
import com.torsavio.kotlin.database.Table;
import com.torsavio.kotlin.database.Type;
import com.torsavio.kotlin.database.shard.ShardUri;

public interface ImageTagConfigContract {

    Column TAG_ID = new Column("tag_id")
            .type(Type.INTEGER)
            .constraint(new PrimaryKey(false, "REPLACE"))
            .constraint(new NotNull());

    Column TAG_NAME_EN = new Column("tag_name_en").type(Type.TEXT);
    Column TAG_NAME_ES = new Column("tag_name_es").type(Type.TEXT);
    Column TAG_NAME_HI = new Column("tag_name_hi").type(Type.TEXT);
    Column TAG_NAME_ID = new Column("tag_name_id").type(Type.TEXT);
    Column TAG_NAME_JA = new Column("tag_name_ja").type(Type.TEXT);
    Column TAG_NAME_KO = new Column("tag_name_ko").type(Type.TEXT);
    Column TAG_NAME_RU = new Column("tag_name_ru").type(Type.TEXT);
    Column TAG_NAME_TH = new Column("tag_name_th").type(Type.TEXT);
    Column TAG_NAME_AR = new Column("tag_name_ar").type(Type.TEXT);
    Column TAG_NAME_PT = new Column("tag_name_pt").type(Type.TEXT);
    Column TAG_NAME_VI = new Column("tag_name_vi").type(Type.TEXT);
    /**
     * Both flags pass "0" as a second constructor argument alongside the NotNull constraint.
     */
    Column IS_SHOW = new Column("is_show","0").type(Type.INTEGER).constraint(new NotNull());
    Column IS_MODIFY = new Column("is_modify","0").type(Type.INTEGER).constraint(new NotNull());

    /**
     * The table holds only the columns chained here, in this order; a column constant declared
     * above but not added here would not be part of the table.
     */
    Table imageTagConfigTable = new Table("image_tag_config")
            .column(TAG_ID)
            .column(TAG_NAME_EN)
            .column(TAG_NAME_ES)
            .column(TAG_NAME_HI)
            .column(TAG_NAME_ID)
            .column(TAG_NAME_JA)
            .column(TAG_NAME_KO)
            .column(TAG_NAME_RU)
            .column(TAG_NAME_TH)
            .column(TAG_NAME_AR)
            .column(TAG_NAME_PT)
            .column(TAG_NAME_VI)
            .column(IS_SHOW)
            .column(IS_MODIFY);

    ShardUri configUri = new ShardUri("content://com.cyviren.compass.cloudimage/tag/config");
}
