/*
 * Declares a class whose state and title arguments are constructor parameters only.
 */
package com.cyviren.compass.embedded.player.core

class PlayStateTitle(state: String, title: String)
