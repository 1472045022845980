package com.cyviren.compass.crash

import app.keep.rules.model.json.annotation.KeepModel
import com.google.gson.annotations.SerializedName

/**
 * 远端可下发的异常忽略规则。
 *
 * JSON 字段：
 *  - name: 异常类名（必填，按 [Class.getName] 精确匹配）
 *  - keyword: 异常 message 需要包含的子串（可空，为空时只按类名即视为命中）
 *  - ignore_level: 1 表示"匹配后重抛原异常"，
 *                  0 及其它表示"匹配后吞掉本次捕获"
 */
@KeepModel
data class IgnoreRule(
    @SerializedName("name")
    val name: String,
    @SerializedName("keyword")
    val keyword: String?,
    @SerializedName("ignore_level")
    val ignoreLevel: Int,
) {
    /**
     * 本次异常是否需要继续抛出（而不是被吞掉）。
     * 仅当 ignore_level 等于 1 时返回 true。
     */
    fun shouldRethrow(): Boolean = ignoreLevel == 1

    /**
     * The log text is labelled IgnoreException, not IgnoreRule.
     */
    override fun toString(): String =
        "IgnoreException(name=$name, keyword=$keyword, ignoreLevel=$ignoreLevel)"
}
