/*
 * Holds the settings for batched event reporting: whether reporting is on, where batches go, how
 * often and how many are sent, sampling, retries, network and compression choices. Callers fill a
 * Builder through chained setters, then call build(), which copies every builder value into a new
 * config. The config has getters but no setters, so its values stay as they were at build time.
 */
package com.cyviren.compass.stats;

/**
 * 数据埋点上报配置类
 */
public final class StatsConfig {

    /**
     * 是否启用上报功能
     */
    private boolean enabled;

    /**
     * 数据上报地址
     */
    private String endpoint;

    /**
     * 采样率
     */
    private int sampleRate;

    /**
     * 批量上报数量
     */
    private int batchSize;

    /**
     * 上报间隔（秒）
     */
    private int intervalSeconds;

    /**
     * 事件最大数量
     */
    private int maxEvents;

    /**
     * 事件收集唯一分类
     */
    private String category;

    /**
     * Free-text label copied from the builder; it stays null unless setLabel is called.
     */
    private String label;

    /**
     * 重试次数
     */
    private int retryCount;

    /** Which network sends the batches (see StatsNetworkFactory). */
    private int networkType;

    /** 1 sends the batches gzip'd, anything else as they are (see CompressFactory). */
    private int compressType;

    /**
     * Private, so build() is the only way to create a config. Each field is copied at that moment,
     * so changing the builder later does not alter a config that was already built.
     */
    private StatsConfig(Builder builder) {
        this.category = builder.category;
        this.label = builder.label;
        this.sampleRate = builder.sampleRate;
        this.enabled = builder.enabled;
        this.intervalSeconds = builder.intervalSeconds;
        this.batchSize = builder.batchSize;
        this.endpoint = builder.endpoint;
        boolean debug = builder.debug;
        this.retryCount = builder.retryCount;
        this.maxEvents = builder.maxEvents;
        this.networkType = builder.networkType;
        this.compressType = builder.compressType;
    }

    public int getNetworkType() {
        return networkType;
    }

    public int getCompressType() {
        return compressType;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String getCategory() {
        return category;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public int getIntervalSeconds() {
        return intervalSeconds;
    }

    public int getMaxEvents() {
        return maxEvents;
    }

    public int getBatchSize() {
        return batchSize;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public String getLabel() {
        return label;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Unless set, enabled is false, intervalSeconds is 30 and maxEvents is 100. Every other number
     * defaults to 0 and every string to null. Each setter returns this, so calls can be chained.
     */
    public static final class Builder {
        private String category;
        private String label;
        private int sampleRate;
        private boolean enabled = false;
        private int intervalSeconds = 30;
        private int batchSize;
        private String endpoint;
        private boolean debug = false;
        private int retryCount;
        private int maxEvents = 100;
        private int networkType;
        private int compressType;

        /**
         * No value is checked here: a batchSize of 0, a null endpoint or a negative interval
         * passes straight into the config. Each call returns a new config, so one builder can
         * produce several, and later setter calls affect only configs built after them.
         */
        public StatsConfig build() {
            return new StatsConfig(this);
        }

        public Builder setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        public Builder setCategory(String category) {
            this.category = category;
            return this;
        }

        public Builder setEndpoint(String endpoint) {
            this.endpoint = endpoint;
            return this;
        }

        /**
         * The value is stored as seconds, as given, with no lower bound enforced.
         */
        public Builder setIntervalSeconds(int intervalSeconds) {
            this.intervalSeconds = intervalSeconds;
            return this;
        }

        public Builder setMaxEvents(int maxEvents) {
            this.maxEvents = maxEvents;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder setBatchSize(int batchSize) {
            this.batchSize = batchSize;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        /**
         * The rate is stored exactly as passed; its range is not checked here.
         */
        public Builder setSampleRate(int sampleRate) {
            this.sampleRate = sampleRate;
            return this;
        }

        public Builder setLabel(String label) {
            this.label = label;
            return this;
        }

        public Builder setNetworkType(int networkType) {
            this.networkType = networkType;
            return this;
        }

        public Builder setCompressType(int compressType) {
            this.compressType = compressType;
            return this;
        }
    }
}
