/*
 * Three logging levels, each with an integer from 0 for NONE to 2 for DEBUG.
 */
package com.rousetime.startup.model

enum class LoggerLevel(val level: Int) {
    NONE(0),
    ERROR(1),
    DEBUG(2)
}
