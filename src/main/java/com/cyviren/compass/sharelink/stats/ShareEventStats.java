/*
 * Holds the count, scene, source and mode of one share action and reports them as a success or
 * failure statistics event, with each value turned into a decimal string.
 */
package com.cyviren.compass.sharelink.stats;

import com.cyviren.compass.statistics.StatisticsLogForMutilFields;

public class ShareEventStats {
    private int count;
    private int scene;
    private int source;
    private int mode;
    public ShareEventStats(int count, int scene, int source, int mode) {
        this.count = count;
        this.scene = scene;
        this.source = source;
        this.mode = mode;
    }

    public void reportTriggerOnFail() {
        // Nothing is logged when count is zero or negative. For example, count 3, source 1, mode 2
        // and scene 4 log "3", "1", "2", "4": scene comes last even though the constructor takes
        // it second.
        if (this.count > 0) {
            StatisticsLogForMutilFields.getInstance().logEvent("share_event_trigger_on_fail",
                    Integer.toString(this.count),
                    Integer.toString(this.source),
                    Integer.toString(this.mode),
                    Integer.toString(this.scene));
        }
    }

    /**
     * Uses the same count check and value order as the failure report, under a different event
     * name.
     */
    public void reportTrigger() {
        if (this.count > 0) {
            StatisticsLogForMutilFields.getInstance().logEvent("share_event_trigger",
                    Integer.toString(this.count),
                    Integer.toString(this.source),
                    Integer.toString(this.mode),
                    Integer.toString(this.scene));
        }
    }
}
