/*
 * Declares the schema of the image_tag_config table and the content URI used to reach it. Each
 * Column is built once as a shared constant, and the Table at the end lists those same objects, so
 * changing a column here also changes the table definition. Rows are keyed by tag_id and carry one
 * nullable TEXT name column per language suffix plus two INTEGER columns.
 */
package com.jaldevel.drive.cloudimage.tag.model;

import com.torsavio.kotlin.database.Column;
import com.torsavio.kotlin.database.NotNull;
import com.torsavio.kotlin.database.PrimaryKey;
import com.torsavio.kotlin.database.Table;
import com.torsavio.kotlin.database.Type;
import com.torsavio.kotlin.database.shard.ShardUri;

public interface ImageTagConfigContract {

    /**
     * tag_id is NOT NULL and is also the primary key, which is built from false and the "REPLACE"
     * option.
     */
    Column tagId = new Column("tag_id").type(Type.INTEGER)
            .constraint(new PrimaryKey(false, "REPLACE"))
            .constraint(new NotNull());

    Column tagNameEn = new Column("tag_name_en").type(Type.TEXT);

    Column tagNameEs = new Column("tag_name_es").type(Type.TEXT);

    Column tagNameHi = new Column("tag_name_hi").type(Type.TEXT);

    Column tagNameId = new Column("tag_name_id").type(Type.TEXT);

    Column tagNameJa = new Column("tag_name_ja").type(Type.TEXT);

    Column tagNameKo = new Column("tag_name_ko").type(Type.TEXT);

    Column tagNameRu = new Column("tag_name_ru").type(Type.TEXT);

    Column tagNameTh = new Column("tag_name_th").type(Type.TEXT);

    Column tagNameAr = new Column("tag_name_ar").type(Type.TEXT);

    Column tagNamePt = new Column("tag_name_pt").type(Type.TEXT);

    Column tagNameVi = new Column("tag_name_vi").type(Type.TEXT);

    /**
     * Unlike the name columns, is_show and is_modify are NOT NULL, and each is created with "0" as
     * a second constructor argument.
     */
    Column isShow = new Column("is_show", "0").type(Type.INTEGER)
            .constraint(new NotNull());

    Column isModify = new Column("is_modify", "0").type(Type.INTEGER)
            .constraint(new NotNull());

    /**
     * Columns are added in the order listed, which gives the table fourteen columns.
     */
    Table imageTagConfigTable = new Table("image_tag_config")
            .column(tagId)
            .column(tagNameEn)
            .column(tagNameEs)
            .column(tagNameHi)
            .column(tagNameId)
            .column(tagNameJa)
            .column(tagNameKo)
            .column(tagNameRu)
            .column(tagNameTh)
            .column(tagNameAr)
            .column(tagNamePt)
            .column(tagNameVi)
            .column(isShow)
            .column(isModify);

    ShardUri configUri = new ShardUri("content://com.valnetec.drive.cloudimage/tag/config");
}
