/*
 * Supplies a controller view for a YouTube player view by inflating a layout resource once, when
 * the object is constructed. The view is built with the player view's context and no parent, and
 * getControllerView returns that same instance on every call.
 */
package com.cyviren.compass.embedded.player.core

import android.view.View
import androidx.annotation.LayoutRes
import com.valnetec.drive.R
import com.torsavio.united.international.webplayer.core.customui.PlayerUiController
import com.torsavio.united.international.webplayer.core.player.YouTubePlayer
import com.torsavio.united.international.webplayer.core.player.views.YouTubePlayerView

/**
 * The controller layout defaults to R.layout.layout_blank, and the youTubePlayer argument is not
 * kept as a property.
 */
class PlayerControllerLayout(
    private val youTubePlayerView: YouTubePlayerView,
    youTubePlayer: YouTubePlayer,
    @LayoutRes private val controllerLayoutId: Int = R.layout.layout_blank,
) :
    PlayerUiController {
    /**
     * Inflated with a null root, so the view is not attached to any parent here and no layout
     * params from a parent are applied.
     */
    private val _controllerView =
        View.inflate(youTubePlayerView.context, controllerLayoutId, null)

    override fun getControllerView() = _controllerView
}
