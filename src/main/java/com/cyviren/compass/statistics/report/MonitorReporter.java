/*
 * Adds nothing to DataReporter; it only inherits reportMonitor.
 */
package com.cyviren.compass.statistics.report;

public class MonitorReporter extends DataReporter {
}
