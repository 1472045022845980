package com.cyviren.compass.statistics

import androidx.annotation.Keep
import java.util.HashMap

@Keep
class EventTraceParamsWrapper {
    val paramsMap = HashMap<String, String>()

    /**
     * Inside the scope this replaces the pair builder: it stores value.toString(), and a repeated
     * key overwrites.
     */
    infix fun String.to(value: Any) {
        paramsMap[this] = value.toString()
    }

    /** The same, for callers that write to(key, value). */
    @JvmName("putParam")
    fun to(key: String, value: Any) {
        paramsMap[key] = value.toString()
    }
}
