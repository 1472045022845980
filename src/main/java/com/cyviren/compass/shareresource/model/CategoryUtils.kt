/*
 * Tells whether a Category has an empty label, as extension or static call.
 */
package com.cyviren.compass.shareresource.model

fun Category.isLabelEmpty(): Boolean {
    return label.isEmpty()
}

object CategoryUtils {
    fun isLabelEmpty(category: Category): Boolean = category.isLabelEmpty()
}
