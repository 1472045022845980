package com.torsavio.united.international.ads.statistics

/** The ad event of the statistics listeners: the same event as [AdStatisticsEvent]. */
typealias StatisticsEvent = AdStatisticsEvent
