package com.cyviren.compass.statistics

/** A plain statistics item: recorded locally like every other event (see [StatisticsReporter]). */
fun reportStat(key: String, vararg values: String?) {
    StatisticsReporter.reportEvent(key, *values)
}

/**
 * One event-trace record: its type (action or view), key, page, module, source and its params
 * (a JSON object, or "" when there are none). Recorded locally, the trace server can't be reached.
 */
fun reportEventTrace(
    eventType: String,
    key: String,
    page: String,
    module: String,
    source: String,
    params: String
) {
    StatisticsReporter.reportEvent(eventType, key, page, module, source, params)
}

/* Top-level forms of StatisticsReporter's calls, for callers that import them one by one. */

fun reportEvent(key: String, vararg values: String?) {
    StatisticsReporter.reportEvent(key, *values)
}

fun reportValue(key: String, vararg values: String?) {
    StatisticsReporter.reportEvent(key, *values)
}

fun reportUserActionWithValue(key: String, vararg values: String?) {
    StatisticsReporter.reportEvent(key, *values)
}

fun reportUserAction(key: String, vararg values: String?) {
    StatisticsReporter.reportEvent(key, *values)
}

fun reportStatisticsEvent(key: String, vararg values: String?) {
    StatisticsReporter.reportEvent(key, *values)
}

fun reportStatisticEvent(key: String, vararg values: String?) {
    StatisticsReporter.reportEvent(key, *values)
}

fun reportSimpleEvent(key: String, vararg values: String?) {
    StatisticsReporter.reportEvent(key, *values)
}

fun reportError(key: String, vararg values: String?) {
    StatisticsReporter.reportEvent(key, *values)
}

fun reportClick(key: String, vararg values: String?) {
    StatisticsReporter.reportEvent(key, *values)
}

fun reportActionEvent(key: String, vararg values: String?) {
    StatisticsReporter.reportEvent(key, *values)
}
