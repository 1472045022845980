package com.cyviren.compass.resource.group.post.list.data

/**
 * Common row type for the mixed rows held in GroupPostInfo.post.
 */
open class PostBase(val postId: String) {
    /**
     * Declared outside any constructor, so data-class equals, hashCode and copy never include it.
     */
    var isChecked: Boolean = false

    /** Set on every row of a folded post, which is drawn on the grey background. */
    var isFold: Boolean = false
}
