/*
 * One reply shown under a question in the feed grid; the private questionID becomes FeedItem's
 * questionId, and toString prints every field under a fixed label.
 */
package com.cyviren.compass.resource.group.square.list.grid

import com.jaldevel.drive.resource.group.base.domain.job.server.response.GroupFeedReplyContentInfo

/**
 * 问答信息
 */
data class AnswerItem(
    private val questionID: String,
    val respondentAvatar: String,
    val respondentName: String,
    val replyTime: Long,
    val replyContent: GroupFeedReplyContentInfo?,
) : FeedItem(questionId = questionID) {

    override fun toString(): String =
        "GroupFeedAnswerItemData(questionID=" + questionID + ", respondentAvatar=" + respondentAvatar +
            ", respondentName=" + respondentName + ", replyTime=" + replyTime + ", replyContent=" + replyContent + ")"
}
