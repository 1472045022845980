package com.torsavio.united.widget

/**
 * The rules of LengthLimitedEditText, shared by every field: a character that matches the length
 * rule counts twice (by default a character outside Latin-1, e.g. a CJK one), and text is cut into
 * the pieces that the substring rule matches (by default single characters).
 */
object RegexConfig {
    private var lengthRuleRegax = "[^\\x00-\\xff]"
    private var subStringRuleRegax = "[\\s\\S]"

    fun getLengthRuleRegax(): String = lengthRuleRegax

    fun setLengthRuleRegax(rule: String) {
        lengthRuleRegax = rule
    }

    fun getSubStringRuleRegax(): String = subStringRuleRegax

    fun setSubStringRuleRegax(rule: String) {
        subStringRuleRegax = rule
    }
}
