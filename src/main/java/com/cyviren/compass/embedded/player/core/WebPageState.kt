/*
 * Names two web page states, STARTED and FINISHED.
 */
package com.cyviren.compass.embedded.player.core

enum class WebPageState {
    STARTED,
    FINISHED
}
