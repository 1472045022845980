package com.torsavio.united.international.webplayer.parser.work

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class WatchPageParserTest {

    private val playerResponse = """
        {"videoDetails":{"videoId":"abcDEF12345","title":"A \"quoted\" {title}","channelId":"UC1",
          "author":"Someone","lengthSeconds":"3671",
          "thumbnail":{"thumbnails":[{"url":"https://i/1.jpg","width":120,"height":90}]}},
         "streamingData":{
          "formats":[
            {"itag":18,"url":"https://v/18","mimeType":"video/mp4; codecs=\"avc1, mp4a\"","qualityLabel":"360p","height":360,"approxDurationMs":"3671000"},
            {"itag":22,"url":"https://v/22","mimeType":"video/mp4; codecs=\"avc1, mp4a\"","qualityLabel":"720p","height":720,"contentLength":"1000"}],
          "adaptiveFormats":[
            {"itag":137,"url":"https://v/137","mimeType":"video/mp4","qualityLabel":"1080p","height":1080,"contentLength":"9000"},
            {"itag":248,"url":"https://v/248","mimeType":"video/webm","qualityLabel":"1080p","height":1080},
            {"itag":140,"url":"https://v/140","mimeType":"audio/mp4","averageBitrate":129000,"contentLength":"500"},
            {"itag":141,"signatureCipher":"s=x","mimeType":"audio/mp4","averageBitrate":256000}]},
         "microformat":{"playerMicroformatRenderer":{"ownerProfileUrl":"http://www.youtube.com/@someone"}}}
    """.trimIndent()

    private fun page(json: String) =
        "<html><script>var other = {};var ytInitialPlayerResponse = $json;var meta = {\"a\":1};</script></html>"

    @Test
    fun watchPageGivesDetailsStreamsAndOwner() {
        val info = FetchVideoInfoWork.parseWatchPage(page(playerResponse))!!
        assertEquals("A \"quoted\" {title}", info.detailInfo?.title)
        assertEquals("UC1", info.detailInfo?.channelId)
        assertEquals("https://i/1.jpg", info.detailInfo?.thumbnail?.thumbnails?.first()?.url)
        assertEquals("http://www.youtube.com/@someone", info.ownerProfileUrl)
        // mp4 picture streams, lowest first; webm and ciphered streams are left out
        assertEquals(listOf(18, 22, 137), info.videoList?.map { it.itag })
        assertEquals("1:01:11", info.videoList?.first()?.duration)
        assertEquals(listOf("129kbps"), info.audioList?.map { it.resolution })
        assertEquals(500L, info.audioList?.first()?.size)
    }

    @Test
    fun matchedQualityIsTheBestStreamWithSoundUpToTheLimit() {
        val info = FetchVideoInfoWork.parseWatchPage(page(playerResponse))!!
        assertEquals(22, info.getMatchedQualityVideo(1080)?.itag)
        assertEquals(18, info.getMatchedQualityVideo(480)?.itag)
        // all streams with sound are higher: the lowest one
        assertEquals(18, info.getMatchedQualityVideo(144)?.itag)
    }

    @Test
    fun pagesWithoutPlayerDataGiveNull() {
        assertNull(FetchVideoInfoWork.parseWatchPage("<html>no player</html>"))
        assertNull(FetchVideoInfoWork.parseWatchPage(page("""{"playabilityStatus":{"status":"ERROR"}}""")))
        assertNull(FetchVideoInfoWork.parseWatchPage(page("""{"videoDetails":{"title":"cut""")))
    }

    @Test
    fun videoIdFromIdsAndLinks() {
        assertEquals("abcDEF12345", FetchVideoInfoWork.extractVideoId("abcDEF12345"))
        assertEquals("abcDEF12345", FetchVideoInfoWork.extractVideoId("https://www.youtube.com/watch?feature=x&v=abcDEF12345&t=3"))
        assertEquals("abcDEF12345", FetchVideoInfoWork.extractVideoId("https://youtu.be/abcDEF12345?si=q"))
        assertEquals("abcDEF12345", FetchVideoInfoWork.extractVideoId("https://m.youtube.com/shorts/abcDEF12345"))
        assertNull(FetchVideoInfoWork.extractVideoId("https://www.youtube.com/watch?v=tooShort"))
        assertNull(FetchVideoInfoWork.extractVideoId("https://example.com/abcDEF123456789"))
    }

    @Test
    fun searchResponseGivesVideosAndTheNextToken() {
        val json = """
            {"contents":{"sectionListRenderer":{"contents":[
              {"itemSectionRenderer":{"contents":[
                {"videoWithContextRenderer":{"videoId":"v1"}},
                {"adSlotRenderer":{}},
                {"videoWithContextRenderer":{"videoId":"v2"}}]}},
              {"continuationItemRenderer":{"continuationEndpoint":{"continuationCommand":{"token":"NEXT"}}}}]}}}
        """.trimIndent()
        val (items, token) = SearchWork.parseResponse(json)!!
        assertEquals(listOf("\"v1\"", "\"v2\""), items.map { it.jsonEl.asJsonObject.get("videoId").toString() })
        assertEquals("NEXT", token)
        val (none, end) = SearchWork.parseResponse("""{"onResponseReceivedCommands":[]}""")!!
        assertEquals(0, none.size)
        assertEquals("", end)
        assertNull(SearchWork.parseResponse("not json"))
    }
}
