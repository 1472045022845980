package com.torsavio.united.international.webplayer.core.player.views

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.torsavio.united.international.webplayer.core.player.PlayerConstants
import com.torsavio.united.international.webplayer.core.player.YouTubePlayer
import com.torsavio.united.international.webplayer.core.player.YouTubePlayerListener
import com.torsavio.united.international.webplayer.core.player.options.builder.PlayerOptions
import com.torsavio.united.international.webplayer.core.player.parsePlaySpeedRate
import com.torsavio.united.international.webplayer.core.player.parsePlaybackQuality

/**
 * The embedded web player: a WebView with the IFrame player page, whose events come back through
 * a JavaScript bridge to the listener given to [initialize]. A custom control view can be laid over
 * it. As a lifecycle observer it pauses when its owner stops and is released when it is destroyed.
 */
class YouTubePlayerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs), DefaultLifecycleObserver {

    private var webView: WebView? = null
    private var player: WebPlayer? = null
    private var customUi: View? = null
    private var automaticInitialization = true

    fun setEnableAutomaticInitialization(enable: Boolean) {
        automaticInitialization = enable
    }

    /** Loads the player page; [listener] hears onReady once the player can take commands. */
    @SuppressLint("SetJavaScriptEnabled")
    fun initialize(listener: YouTubePlayerListener, options: PlayerOptions = PlayerOptions()) {
        if (webView != null) return
        val view = WebView(context)
        view.settings.javaScriptEnabled = true
        view.settings.mediaPlaybackRequiresUserGesture = false
        view.webChromeClient = WebChromeClient()
        val webPlayer = WebPlayer(view, listener)
        view.addJavascriptInterface(webPlayer.bridge, "AndroidBridge")
        addView(view, 0, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        view.loadDataWithBaseURL(options.host, playerPage(options.host), "text/html", "utf-8", null)
        webView = view
        player = webPlayer
    }

    /** Lays [view] over the player as its controls, in place of any earlier one. */
    fun setCustomPlayerUi(view: View) {
        customUi?.let { removeView(it) }
        (view.parent as? ViewGroup)?.removeView(view)
        addView(view, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        customUi = view
    }

    fun release() {
        player?.released = true
        webView?.let {
            removeView(it)
            it.destroy()
        }
        webView = null
        player = null
    }

    override fun onStop(owner: LifecycleOwner) {
        player?.pause()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        release()
    }

    private class WebPlayer(private val webView: WebView, private val listener: YouTubePlayerListener) : YouTubePlayer {
        private val main = Handler(Looper.getMainLooper())
        @Volatile
        var released = false

        private fun js(call: String) {
            main.post { if (!released) webView.evaluateJavascript(call, null) }
        }

        private fun emit(event: (YouTubePlayer) -> Unit) {
            main.post { if (!released) event(this) }
        }

        override fun loadVideo(videoId: String, startSeconds: Float) = js("loadVideo('${videoId.replace("'", "")}', $startSeconds)")
        override fun play() = js("player.playVideo()")
        override fun pause() = js("player.pauseVideo()")
        override fun seekTo(seconds: Long) = js("player.seekTo($seconds, true)")
        override fun mute() = js("player.mute()")
        override fun unMute() = js("player.unMute()")
        override fun setPlaybackQuality(quality: PlayerConstants.PlaybackQuality) =
            js("player.setPlaybackQuality('${quality.value}')")
        override fun setPlaybackRate(rate: PlayerConstants.PlaySpeedRate) = js("player.setPlaybackRate(${rate.value})")
        override fun requestStateUpdate() = js("sendState()")
        override fun prepare() = requestStateUpdate()

        val bridge = object {
            @JavascriptInterface
            fun onReady() = emit { listener.onReady(it) }

            @JavascriptInterface
            fun onStateChange(state: Int) = emit { listener.onStateChange(it, toState(state)) }

            @JavascriptInterface
            fun onCurrentSecond(second: String) {
                second.toFloatOrNull()?.let { value -> emit { listener.onCurrentSecond(it, value) } }
            }

            @JavascriptInterface
            fun onVideoDuration(duration: String) {
                duration.toFloatOrNull()?.let { value -> emit { listener.onVideoDuration(it, value) } }
            }

            @JavascriptInterface
            fun onVideoId(videoId: String) = emit { listener.onVideoId(it, videoId) }

            @JavascriptInterface
            fun onPlaybackQualityChange(quality: String) =
                emit { listener.onPlaybackQualityChange(it, parsePlaybackQuality(quality)) }

            @JavascriptInterface
            fun onPlaybackRateChange(rate: String) = emit { listener.onPlaybackRateChange(it, parsePlaySpeedRate(rate)) }

            @JavascriptInterface
            fun onError(code: Int) = emit { listener.onError(it, toError(code)) }

            /** Lists come comma-separated. */
            @JavascriptInterface
            fun onVideoQualityInfo(videoId: String, quality: String, qualities: String, rate: String, rates: String) = emit {
                listener.onVideoQualityInfoReady(
                    it, videoId, parsePlaybackQuality(quality),
                    qualities.split(',').filter { q -> q.isNotBlank() }.map { q -> parsePlaybackQuality(q) },
                    parsePlaySpeedRate(rate),
                    rates.split(',').filter { r -> r.isNotBlank() }.map { r -> parsePlaySpeedRate(r) }
                )
            }
        }

        private fun toState(code: Int) = when (code) {
            -1 -> PlayerConstants.PlayerState.UNSTARTED
            0 -> PlayerConstants.PlayerState.ENDED
            1 -> PlayerConstants.PlayerState.PLAYING
            2 -> PlayerConstants.PlayerState.PAUSED
            3 -> PlayerConstants.PlayerState.BUFFERING
            5 -> PlayerConstants.PlayerState.VIDEO_CUED
            else -> PlayerConstants.PlayerState.UNKNOWN
        }

        private fun toError(code: Int) = when (code) {
            2 -> PlayerConstants.PlayerError.INVALID_PARAMETER_IN_REQUEST
            5 -> PlayerConstants.PlayerError.HTML_5_PLAYER
            100 -> PlayerConstants.PlayerError.VIDEO_NOT_FOUND
            101, 150 -> PlayerConstants.PlayerError.VIDEO_NOT_PLAYABLE_IN_EMBEDDED_PLAYER
            else -> PlayerConstants.PlayerError.UNKNOWN
        }
    }

    private fun playerPage(host: String) = """
<!DOCTYPE html><html><head><meta name="viewport" content="width=device-width,initial-scale=1">
<style>html,body{margin:0;height:100%;background:#000;overflow:hidden}#player{position:absolute;width:100%;height:100%}</style>
</head><body><div id="player"></div>
<script src="https://www.youtube.com/iframe_api"></script>
<script>
var player, infoSent = '';
function onYouTubeIframeAPIReady() {
  player = new YT.Player('player', {
    host: '$host',
    playerVars: { controls: 0, playsinline: 1, rel: 0, fs: 0, iv_load_policy: 3 },
    events: {
      onReady: function() { AndroidBridge.onReady(); setInterval(sendTime, 500); },
      onStateChange: function(e) { AndroidBridge.onStateChange(e.data); if (e.data == 1) sendInfo(); },
      onPlaybackQualityChange: function(e) { AndroidBridge.onPlaybackQualityChange(String(e.data)); },
      onPlaybackRateChange: function(e) { AndroidBridge.onPlaybackRateChange(String(e.data)); },
      onError: function(e) { AndroidBridge.onError(e.data); }
    }
  });
}
function videoId() { var d = player.getVideoData ? player.getVideoData() : null; return d && d.video_id ? d.video_id : ''; }
function sendTime() {
  if (!player || !player.getCurrentTime) return;
  AndroidBridge.onCurrentSecond(String(player.getCurrentTime()));
  AndroidBridge.onVideoDuration(String(player.getDuration()));
}
function sendInfo() {
  var id = videoId();
  if (!id || id == infoSent) return;
  infoSent = id;
  AndroidBridge.onVideoId(id);
  AndroidBridge.onVideoQualityInfo(id, String(player.getPlaybackQuality()),
    (player.getAvailableQualityLevels() || []).join(','), String(player.getPlaybackRate()),
    (player.getAvailablePlaybackRates() || []).join(','));
}
function sendState() { if (!player || !player.getPlayerState) return; AndroidBridge.onStateChange(player.getPlayerState()); sendTime(); }
function loadVideo(id, start) { infoSent = ''; player.loadVideoById(id, start); }
</script></body></html>
"""
}
