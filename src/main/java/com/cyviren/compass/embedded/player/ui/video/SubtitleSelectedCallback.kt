/*
 * Notifies an implementer of a chosen subtitle's title and language.
 */
package com.cyviren.compass.embedded.player.ui.video

interface SubtitleSelectedCallback {
    fun onSubtitleSelected(title: String, language: String)

}
