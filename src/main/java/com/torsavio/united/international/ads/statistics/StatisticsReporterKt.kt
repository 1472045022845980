package com.torsavio.united.international.ads.statistics

/**
 * Holds one lazily created StatisticsReporter shared by the whole module.
 */
internal val statisticsReporter by lazy { StatisticsReporter() }
