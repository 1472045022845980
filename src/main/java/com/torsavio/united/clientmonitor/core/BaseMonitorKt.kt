/*
 * Three lazily built patterns give the accepted shapes of the report text made in
 * BaseMonitor.checkRegex. All start with the same prefix of common fields, where "m_report_time.*"
 * also spans the device model, since a model name may contain any characters. They differ only in
 * what follows the system version.
 */
package com.torsavio.united.clientmonitor.core

/**
 * Error shape: m_value must be exactly 0, an optional is_p2p flag may follow, and the text ends
 * with an errno that may be negative.
 */
internal val errorRegex by lazy {
    Regex("op=(?<operation>\\S+)@#uid=\\S+?@#ua=\\S+@#membership=(?<membership>\\d+)@#uaType=\\S+@#" +
        "uaVersion=(?<uaVersion>[\\.0-9]+)@#m_report_time.*@#m_system_version=(?<sysVersion>[\\.0-9]+)" +
        "@#m_value=0(@#is_p2p=\\w+?)?@#errno=(?<errno>[\\-0-9]+)")
}

/**
 * Value shape: an optional block of start, end and gap times and values, then a numeric m_value.
 */
internal val valueRegex by lazy {
    Regex("op=(?<operation>\\S+)@#uid=\\S+?@#ua=\\S+@#membership=(?<membership>\\d+)@#uaType=\\S+@#" +
        "uaVersion=(?<uaVersion>[\\.0-9]+)@#m_report_time.*@#m_system_version=(?<sysVersion>[\\.0-9]+)" +
        "(@#m_start_time=\\d+@#m_end_time=\\d+@#m_gap_time=\\d+@#m_start_value=[\\.0-9]+" +
        "@#m_end_value=[\\.0-9]+@#m_gap_value=[\\.0-9]+)?@#m_value=(?<value>[\\.0-9]+)")
}

/**
 * Gap shape: the time and value block is required and ends with a word-character m_identify
 * instead of m_value.
 */
internal val gapValueRegex by lazy {
    Regex("op=(?<operation>\\S+)@#uid=\\S+?@#ua=\\S+@#membership=(?<membership>\\d+)@#uaType=\\S+@#" +
        "uaVersion=(?<uaVersion>[\\.0-9]+)@#m_report_time.*@#m_system_version=(?<sysVersion>[\\.0-9]+)" +
        "@#m_start_time=\\d+@#m_end_time=\\d+@#m_gap_time=\\d+@#m_start_value=[\\.0-9]+" +
        "@#m_end_value=[\\.0-9]+@#m_gap_value=(?<value>[\\.0-9]+)@#m_identify=(?<identify>\\w+?)")
}
