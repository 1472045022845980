/*
 * Gathers event parameters into a string map through an infix builder.
 */
package com.jaldevel.drive.statistics

class EventTraceParamsWrapper {

    val paramsMap = hashMapOf<String, String>()

    /**
     * Shadows the standard to inside this scope, storing value.toString(); a repeated key replaces
     * the earlier entry.
     */
    infix fun String.to(value: Any) {
        paramsMap[this] = value.toString()
    }
}
