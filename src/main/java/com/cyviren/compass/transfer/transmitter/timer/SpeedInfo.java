package com.cyviren.compass.transfer.transmitter.timer;

/**
 * The speeds that {@link SpeedReporter} forwards: each names the statistics key it is filed under
 * and the measured speed.
 */
public final class SpeedInfo {

    private SpeedInfo() {
    }

    /** A speed measured for a key. */
    abstract static class Measured {
        private final String key;
        private final long speed;

        Measured(String key, long speed) {
            this.key = key;
            this.speed = speed;
        }

        public String getKey() {
            return key;
        }

        public long getSpeed() {
            return speed;
        }
    }

    /** The speed of a download. */
    public static class DownloadSpeedInfo extends Measured {
        public DownloadSpeedInfo(String key, long speed) {
            super(key, speed);
        }
    }

    /** The upload speed of a P2P task. */
    public static class P2pTaskInfo extends Measured {
        public P2pTaskInfo(String key, long speed) {
            super(key, speed);
        }
    }
}
