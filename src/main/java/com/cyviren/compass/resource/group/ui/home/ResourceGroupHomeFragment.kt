package com.cyviren.compass.resource.group.ui.home

import com.torsavio.kotlin.extension.Bundle
import com.cyviren.compass.business.paths.AppConfig

/**
 * Top-level values are built once, on first access to this file's members. A later change to the
 * CDN domain is not picked up.
 */
private val questionFeedImg1Url = "${AppConfig.getCdnDomain()}/SyneTor_cdn_resource/question_feed_img_1.webp"
private val questionFeedImg2Url = "${AppConfig.getCdnDomain()}/SyneTor_cdn_resource/question_feed_img_2.webp"
private val questionFeedImg3Url = "${AppConfig.getCdnDomain()}/SyneTor_cdn_resource/question_feed_img_3.webp"
private val questionFeedImg4Url = "${AppConfig.getCdnDomain()}/SyneTor_cdn_resource/question_feed_img_4.webp"

private val feedGuideHighlightUrl =
    "${AppConfig.getCdnDomain()}/SyneTor_cdn_resource/icon_feed_guide_highlight.webp"

private val groupGuideHighlightUrl =
    "${AppConfig.getCdnDomain()}/SyneTor_cdn_resource/icon_group_guide_highlight.png"

private val topicGuideHighlightUrl =
    "${AppConfig.getCdnDomain()}/SyneTor_cdn_resource/icon_topic_guide_highlight.webp"

fun getFeedGuideHighlightUrl() = feedGuideHighlightUrl

fun getGroupGuideHighlightUrl() = groupGuideHighlightUrl

fun getTopicGuideHighlightUrl() = topicGuideHighlightUrl

fun getQuestionFeedImg1Url() = questionFeedImg1Url

fun getQuestionFeedImg2Url() = questionFeedImg2Url

fun getQuestionFeedImg3Url() = questionFeedImg3Url

fun getQuestionFeedImg4Url() = questionFeedImg4Url

fun newInstance(index: Int): ResourceGroupHomeFragment {
    val fragment = ResourceGroupHomeFragment()
    // Whatever reads this index has to use the same "param_to_index" key.
    val arguments = Bundle {
        // stores index as the "param_to_index" argument
        "param_to_index" - index
    }
    fragment.arguments = arguments
    return fragment
}
