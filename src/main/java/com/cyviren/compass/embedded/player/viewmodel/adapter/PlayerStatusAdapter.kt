/*
 * Groups the player's pause, resume and start transitions as a nested enum.
 */
package com.cyviren.compass.embedded.player.viewmodel.adapter

class PlayerStatusAdapter {
    enum class Action {
        TO_PAUSED, TO_RESUME, TO_START
    }
}
