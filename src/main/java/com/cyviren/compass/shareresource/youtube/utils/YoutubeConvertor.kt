/*
 * Turns single YouTube web JSON items into ShareResourceDataItem objects. Each public converter
 * reads one JSON shape through chains of getChild/asString lookups, substitutes an empty string
 * (or "0" for the duration text) when a lookup yields null, converts the duration with
 * parseTimeToSeconds, and hands the values to buildShareItem, which sets every constant of the
 * result. The converters differ mainly in where they find the title, avatar and channel id, while
 * convertRawData/convertPostList take channel id, name and avatar from the caller. The object
 * holds no mutable state, so calls may come in any order.
 */
package com.cyviren.compass.shareresource.youtube.utils

import com.jaldevel.drive.kernel.BaseShellApplication
import com.torsavio.united.international.webplayer.parser.json.JsonWrapper
import com.torsavio.united.international.webplayer.parser.json.asString
import com.torsavio.united.international.webplayer.parser.json.getChild
import com.torsavio.united.international.webplayer.parser.json.mapAs
import com.torsavio.united.international.webplayer.parser.json.parseTimeToSeconds
import com.cyviren.compass.shareresource.model.ShareResourceDataItem

/**
 * 将 YouTube 网页数据转换为 ShareResourceDataItem。
 */
object YoutubeConvertor {
    /** The form its callers reach it in: `YoutubeConvertor.instance` / `getInstance()`. */
    @JvmField
    val instance: YoutubeConvertor = this

    @JvmStatic
    fun getInstance(): YoutubeConvertor = this

    /**
     * Builds the result from already-extracted values and is the one place where the output of
     * every converter gets its constants. Seven of its nine parameters are Strings passed by
     * position, so swapping two of them at a call site still compiles; all four call sites use the
     * same order. Besides the source type noted below, isShorts also picks the fourth YoutubeInfo
     * argument (1 for Shorts, 0 otherwise), while the fifth is always 1.
     */
    private fun buildShareItem(
        authorHeadIcon: String,
        authorName: String,
        title: String,
        durationSeconds: Long,
        coverUrl: String,
        videoId: String,
        channelId: String,
        isShorts: Boolean,
        viewCountText: String
    ): ShareResourceDataItem {
        // The link holds a string resource resolved through the application instance, so every
        // item gets the same text in the current app locale, not a per-video link.
        val webLink = BaseShellApplication.getInstance().getString(2132279861)
        // The avatar comes first, then the channel name, matching ShareUser's positional
        // parameters.
        val channelDetail = ShareResourceDataItem.ShareUser(authorHeadIcon, authorName)
        // The single chosen thumbnail URL fills all four cover slots, and the thumbs below repeat
        // it, so every slot shows the same image; an empty coverUrl leaves all of them empty.
        val cover = ShareResourceDataItem.ShareCover(coverUrl, coverUrl, coverUrl, coverUrl)
        val thumbs = ShareResourceDataItem.ShareThumbs(coverUrl, coverUrl, coverUrl, coverUrl)
        // The title is the file name and the resource string is the link.
        val playState = ShareResourceDataItem.ShareInfo(
            fileName = title,
            link = webLink,
            duration = durationSeconds,
            shareThumbs = thumbs,
            shareCover = cover,
        )
        // from 2 and the 4:3 picSize are fixed, so Shorts get the same aspect ratio as regular
        // videos; the type is 0, as for an item built without resource info.
        val resourceInfo = ShareResourceDataItem.ResourceInfo(
            name = title,
            type = 0,
            from = 2,
            picSize = ShareResourceDataItem.PicSize(4, 3),
        )
        // Shorts 使用 42 作为来源类型，普通视频为 -1
        val resource = ShareResourceDataItem.YoutubeInfo(
            if (isShorts) 42 else -1,
            channelId,
            videoId,
            if (isShorts) 1 else 0,
            1,
        ).apply {
            // The this qualifier is required: inside apply the bare name resolves to the function
            // parameter, because locals take precedence over the receiver's members, so without it
            // the line would try to reassign the parameter and fail to compile.
            this.viewCountText = viewCountText
        }
        // Assembled in the constructor's positional order: user, play info, resource info, YouTube
        // info; the leading 3 is the same for every item this object builds.
        return ShareResourceDataItem(3, channelDetail, playState, resourceInfo, resource)
    }

    /** A channel page's raw post [item] as a resource; see [convertPostList]. */
    fun convertRawData(
        item: JsonWrapper,
        channelId: String,
        authorName: String,
        authorHeadIcon: String
    ): ShareResourceDataItem = convertPostList(item, channelId, authorName, authorHeadIcon)

    /**
     * Converts a channel-page item whose author fields are not read from the JSON: channelId,
     * authorName and authorHeadIcon come straight from the caller, so every item converted with
     * the same arguments shares them. Unlike the WEB converters below, the title falls back to
     * headline, and only the first run of each text field is read.
     */
    fun convertPostList(
        rawData: JsonWrapper,
        channelId: String,
        authorName: String,
        authorHeadIcon: String
    ): ShareResourceDataItem {
        // 提取标题，为空时回退到 headline
        val title = (rawData.getChild("title")
            .getChild("runs")
            .getChild(0)
            .getChild("text")
            .asString() ?: "")
            .ifBlank {
                // Runs only when the title text is null, empty or whitespace; for example
                // title.runs[0].text = " " with headline.runs[0].text = "Clip" gives "Clip", and
                // when both are missing the title is "".
                rawData.getChild("headline")
                    .getChild("runs")
                    .getChild(0)
                    .getChild("text")
                    .asString() ?: ""
            }
        // 提取时长
        val durationText = rawData.getChild("lengthText")
            .getChild("runs")
            .getChild(0)
            .getChild("text")
            .asString() ?: "0"
        // With no lengthText the literal "0" is parsed instead, so parseTimeToSeconds always
        // receives a non-null string.
        val durationSeconds = parseTimeToSeconds(durationText)
        // 提取封面 url（最尾）
        val coverUrl = rawData.getChild("thumbnail")
            .getChild("thumbnails")
            .mapAs { getChild("url").asString() }
            ?.lastOrNull() ?: ""
        // 提取 videoId
        val videoId = rawData.getChild("videoId").asString() ?: ""
        // 判断是否为 Shorts
        val isShorts = rawData.getChild("navigationEndpoint")
            .getChild("commandMetadata")
            .getChild("webCommandMetadata")
            .getChild("webPageType")
            .asString() == "WEB_PAGE_TYPE_SHORTS"

        // 提取播放次数文本
        val viewCountText = rawData.getChild("viewCountText")
            .getChild("runs")
            .getChild(0)
            .getChild("text")
            .asString() ?: ""

        // Here isShorts is false whenever webPageType is absent, because comparing a null String
        // with == to the literal yields false, so such items get the regular-video values.
        return buildShareItem(
            authorHeadIcon, authorName, title, durationSeconds, coverUrl,
            videoId, channelId, isShorts, viewCountText
        )
    }
    /**
     * 转换 WEB 级别订阅 Shorts API 返回的单项视频数据为 ShareResourceDataItem。
     */
    fun convertSubscribedShorts(webRawData: JsonWrapper): ShareResourceDataItem {
        // 提取 authorHeadIcon（最尾 URL）: channelThumbnail.channelThumbnailWithLinkRenderer.thumbnail.thumbnails[]
        val authorHeadIcon = webRawData.getChild("channelThumbnail")
            .getChild("channelThumbnailWithLinkRenderer")
            .getChild("thumbnail")
            .getChild("thumbnails")
            .mapAs { getChild("url").asString() }
            ?.lastOrNull() ?: ""
        // 提取 authorName
        val authorName = webRawData.getChild("shortBylineText")
            .getChild("runs")
            .getChild(0)
            .getChild("text")
            .asString() ?: ""
        // 提取标题
        val title = webRawData.getChild("headline")
            .getChild("runs")
            .getChild(0)
            .getChild("text")
            .asString() ?: ""
        // 提取时长
        val durationText = webRawData.getChild("lengthText")
            .getChild("runs")
            .getChild(0)
            .getChild("text")
            .asString() ?: "0"
        // Only lengthText.runs[0] is read; if the length text were split across several runs, the
        // later runs would be ignored.
        val durationSeconds = parseTimeToSeconds(durationText)
        // 提取封面 url
        val coverUrl = webRawData.getChild("thumbnail")
            .getChild("thumbnails")
            .mapAs { getChild("url").asString() }
            ?.lastOrNull() ?: ""
        // 提取 videoId
        val videoId = webRawData.getChild("videoId").asString() ?: ""
        // 提取 channelId: longBylineText.runs[0].navigationEndpoint.browseEndpoint.browseId
        val channelId = webRawData.getChild("longBylineText")
            .getChild("runs")
            .getChild(0)
            .getChild("navigationEndpoint")
            .getChild("browseEndpoint")
            .getChild("browseId")
            .asString() ?: ""
        // 判断是否为 Shorts
        val isShorts = webRawData.getChild("navigationEndpoint")
            .getChild("commandMetadata")
            .getChild("webCommandMetadata")
            .getChild("webPageType")
            .asString() == "WEB_PAGE_TYPE_SHORTS"

        // 提取播放次数文本
        val viewCountText = webRawData.getChild("viewCountText")
            .getChild("runs")
            .getChild(0)
            .getChild("text")
            .asString() ?: ""

        // isShorts still comes from webPageType rather than being fixed to true, so an entry
        // handled here whose page type is not WEB_PAGE_TYPE_SHORTS is built with the regular-video
        // values -1 and 0.
        return buildShareItem(
            authorHeadIcon, authorName, title, durationSeconds, coverUrl,
            videoId, channelId, isShorts, viewCountText
        )
    }

    /**
     * 转换 WEB 级别订阅视频 API 返回的单项视频数据为 ShareResourceDataItem。
     * 与 convertSubscribedShorts 的差异仅限于 title 路径（headline → title）。
     */
    fun convertSubscribedVideos(webRawData: JsonWrapper): ShareResourceDataItem {
        // 与 Shorts 共用路径: channelThumbnail → authorHeadIcon
        val authorHeadIcon = webRawData.getChild("channelThumbnail")
            .getChild("channelThumbnailWithLinkRenderer")
            .getChild("thumbnail")
            .getChild("thumbnails")
            .mapAs { getChild("url").asString() }
            ?.lastOrNull() ?: ""
        // 与 Shorts 共用路径: shortBylineText → authorName
        val authorName = webRawData.getChild("shortBylineText")
            .getChild("runs")
            .getChild(0)
            .getChild("text")
            .asString() ?: ""
        // 差异路径: title
        val title = webRawData.getChild("title")
            .getChild("runs")
            .getChild(0)
            .getChild("text")
            .asString() ?: ""
        // 与 Shorts 共用路径: lengthText → durationSeconds
        val durationText = webRawData.getChild("lengthText")
            .getChild("runs")
            .getChild(0)
            .getChild("text")
            .asString() ?: "0"
        val durationSeconds = parseTimeToSeconds(durationText)
        // 与 Shorts 共用路径: thumbnail → coverUrl
        val coverUrl = webRawData.getChild("thumbnail")
            .getChild("thumbnails")
            .mapAs { getChild("url").asString() }
            ?.lastOrNull() ?: ""
        // 与 Shorts 共用路径: videoId
        val videoId = webRawData.getChild("videoId").asString() ?: ""
        // 与 Shorts 共用路径: longBylineText.runs[0].navigationEndpoint.browseEndpoint.browseId → channelId
        val channelId = webRawData.getChild("longBylineText")
            .getChild("runs")
            .getChild(0)
            .getChild("navigationEndpoint")
            .getChild("browseEndpoint")
            .getChild("browseId")
            .asString() ?: ""
        // 与 Shorts 共用路径: navigationEndpoint.commandMetadata.webCommandMetadata.webPageType
        val isShorts = webRawData.getChild("navigationEndpoint")
            .getChild("commandMetadata")
            .getChild("webCommandMetadata")
            .getChild("webPageType")
            .asString() == "WEB_PAGE_TYPE_SHORTS"
        // 与 Shorts 共用路径: viewCountText
        val viewCountText = webRawData.getChild("viewCountText")
            .getChild("runs")
            .getChild(0)
            .getChild("text")
            .asString() ?: ""

        // Unlike convertPostList, a blank title here stays blank: there is no fallback to
        // headline, so an entry that carries only headline yields an empty fileName and resource
        // name.
        return buildShareItem(
            authorHeadIcon, authorName, title, durationSeconds, coverUrl,
            videoId, channelId, isShorts, viewCountText
        )
    }

    /**
     * 转换 WEB 级别返回的单项视频数据为 ShareResourceDataItem。
     * 头像与 channelId 的路径与 convertSubscribedShorts 不同，详见注释。
     */
    fun convertWebRawData2ResourceInfo(webRawData: JsonWrapper): ShareResourceDataItem {
        // 提取 authorHeadIcon（首个 URL）: channelThumbnail.channelThumbnailWithLinkRenderer.thumbnail.thumbnails[0]
        val authorHeadIcon = webRawData.getChild("channelThumbnail")
            .getChild("channelThumbnailWithLinkRenderer")
            .getChild("thumbnail")
            .getChild("thumbnails")
            .getChild(0)
            .getChild("url")
            .asString() ?: ""
        // 提取频道名称: shortBylineText.runs[0].text
        val authorName = webRawData.getChild("shortBylineText")
            .getChild("runs")
            .getChild(0)
            .getChild("text")
            .asString() ?: ""
        // 提取标题: headline.runs[0].text
        val title = webRawData.getChild("headline")
            .getChild("runs")
            .getChild(0)
            .getChild("text")
            .asString() ?: ""
        // 提取时长: lengthText.runs[0].text → parseTimeToSeconds
        val durationText = webRawData.getChild("lengthText")
            .getChild("runs")
            .getChild(0)
            .getChild("text")
            .asString() ?: "0"
        val durationSeconds = parseTimeToSeconds(durationText)
        // 提取封面 url（最尾 URL）: thumbnail.thumbnails[]
        val coverUrl = webRawData.getChild("thumbnail")
            .getChild("thumbnails")
            .mapAs { getChild("url").asString() }
            ?.lastOrNull() ?: ""
        // 提取 videoId
        val videoId = webRawData.getChild("videoId").asString() ?: ""
        // 提取 channelId: channelThumbnail.channelThumbnailWithLinkRenderer.navigationEndpoint.browseEndpoint.browseId
        val channelId = webRawData.getChild("channelThumbnail")
            .getChild("channelThumbnailWithLinkRenderer")
            .getChild("navigationEndpoint")
            .getChild("browseEndpoint")
            .getChild("browseId")
            .asString() ?: ""
        // 判断是否 Shorts: navigationEndpoint.commandMetadata.webCommandMetadata.webPageType == WEB_PAGE_TYPE_SHORTS
        val isShorts = webRawData.getChild("navigationEndpoint")
            .getChild("commandMetadata")
            .getChild("webCommandMetadata")
            .getChild("webPageType")
            .asString() == "WEB_PAGE_TYPE_SHORTS"

        // 提取播放次数文本
        val viewCountText = webRawData.getChild("viewCountText")
            .getChild("runs")
            .getChild(0)
            .getChild("text")
            .asString() ?: ""

        // channelId here comes from the avatar link's browseEndpoint, not from longBylineText, so
        // an item whose avatar lacks a navigationEndpoint gets an empty channelId even when
        // longBylineText carries one; likewise the avatar is the first thumbnail, and a missing
        // first entry gives "" even if later entries exist.
        return buildShareItem(
            authorHeadIcon, authorName, title, durationSeconds, coverUrl,
            videoId, channelId, isShorts, viewCountText
        )
    }
}
