package com.cyviren.compass.cloudimage.tag.model;

import com.torsavio.kotlin.database.Column;
import com.torsavio.kotlin.database.NotNull;
import com.torsavio.kotlin.database.PrimaryKey;
import com.torsavio.kotlin.database.Table;
import com.torsavio.kotlin.database.Type;
import com.torsavio.kotlin.database.shard.ShardUri;

public interface ImageTagConfigContract {

    /**
     * tag_id is the primary key with REPLACE on conflict, so inserting a config row whose tag_id
     * already exists overwrites the old row instead of failing.
     */
    Column tagIdColumn = new Column("tag_id")
            .type(Type.INTEGER)
            .constraint(new PrimaryKey(false, "REPLACE"))
            .constraint(new NotNull());

    /**
     * The tag name columns are nullable text, one per language suffix, so a tag may have no name
     * in any of them.
     */
    Column tagNameEnColumn = new Column("tag_name_en").type(Type.TEXT);
    Column tagNameEsColumn = new Column("tag_name_es").type(Type.TEXT);
    Column tagNameHiColumn = new Column("tag_name_hi").type(Type.TEXT);
    Column tagNameIdColumn = new Column("tag_name_id").type(Type.TEXT);
    Column tagNameJaColumn = new Column("tag_name_ja").type(Type.TEXT);
    Column tagNameKoColumn = new Column("tag_name_ko").type(Type.TEXT);
    Column tagNameRuColumn = new Column("tag_name_ru").type(Type.TEXT);
    Column tagNameThColumn = new Column("tag_name_th").type(Type.TEXT);
    Column tagNameArColumn = new Column("tag_name_ar").type(Type.TEXT);
    Column tagNamePtColumn = new Column("tag_name_pt").type(Type.TEXT);
    Column tagNameViColumn = new Column("tag_name_vi").type(Type.TEXT);
    /**
     * Both flags are NOT NULL integers and are declared with "0" next to the column name, so a row
     * never holds null here.
     */
    Column isShowColumn = new Column("is_show","0").type(Type.INTEGER).constraint(new NotNull());
    Column isModifyColumn = new Column("is_modify","0").type(Type.INTEGER).constraint(new NotNull());

    /**
     * The order of the column calls below sets the column order of the table.
     */
    Table imageTagConfigTable = new Table("image_tag_config")
            .column(tagIdColumn)
            .column(tagNameEnColumn)
            .column(tagNameEsColumn)
            .column(tagNameHiColumn)
            .column(tagNameIdColumn)
            .column(tagNameJaColumn)
            .column(tagNameKoColumn)
            .column(tagNameRuColumn)
            .column(tagNameThColumn)
            .column(tagNameArColumn)
            .column(tagNamePtColumn)
            .column(tagNameViColumn)
            .column(isShowColumn)
            .column(isModifyColumn);

    ShardUri configUri = new ShardUri("content://com.cyviren.compass.cloudimage/tag/config");
}
