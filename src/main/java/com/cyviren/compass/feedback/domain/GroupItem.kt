package com.cyviren.compass.feedback.domain

/**
 * A group of feedback question types under a header; a group that isn't open starts collapsed.
 */
class GroupItem(
    val name: String,
    val questionTypes: List<QuestionType>,
    isOpen: Boolean = true,
) {
    var isCollapsed: Boolean = !isOpen
}
