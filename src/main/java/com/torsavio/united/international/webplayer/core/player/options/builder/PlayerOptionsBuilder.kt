package com.torsavio.united.international.webplayer.core.player.options.builder

/**
 * Options of the embedded player page.
 *
 * @param noCookie 1 loads the player from the privacy-enhanced (no cookie) host
 */
data class PlayerOptions(val noCookie: Int = 0) {
    val host: String
        get() = if (noCookie == 1) "https://www.youtube-nocookie.com" else "https://www.youtube.com"
}

class PlayerOptionsBuilder {
    private var noCookie = 0

    fun setNoCookie(noCookie: Int) = apply { this.noCookie = noCookie }

    fun build() = PlayerOptions(noCookie)
}
