/*
 * One question row in the feed grid, passing its id to FeedItem; toString labels resourceNum as
 * fileCtn and replyNum as answerCtn.
 */
package com.cyviren.compass.resource.group.square.list.grid

/**
 * 提问信息
 */
data class QuestionItem(
    private val questionID: String,
    val question: String,
    val resourceNum: Int,
    val replyNum: Int,
    val isHot: Boolean,
) : FeedItem(questionId = questionID) {

    override fun toString(): String =
        "GroupFeedQuestionInfoData(questionID=" + questionID + ", question=" + question + ", fileCtn=" + resourceNum +
            ", answerCtn=" + replyNum + ", isHot=" + isHot + ")"
}
