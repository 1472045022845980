/*
 * Holds the settings for one transfer: the resume and ignore-limit switches, the rate calculator
 * and limiter, the status callback, the transfer calculator, a Wi-Fi detection switcher and a
 * mode-flag checker. Instances are made only through the nested Builder, and the private
 * constructor copies its values once. After that the config exposes getters and no setters. The
 * three state queries delegate to the flag checker and fall back to false when none was set. The
 * Wi-Fi query delegates to the switcher.
 */
package com.cyviren.compass.transfer.transmitter;

import com.cyviren.compass.log.transfer.ITransferCalculable;
import com.cyviren.compass.transfer.transmitter.ratecaculator.IRateCalculator;
import com.cyviren.compass.transfer.transmitter.ratelimiter.IRateLimitable;
import com.cyviren.compass.transfer.transmitter.statuscallback.IStatusCallback;
import com.cyviren.compass.transfer.transmitter.wifisetting.DisabledWiFiDetectionSwitcher;
import com.cyviren.compass.transfer.transmitter.wifisetting.IWiFiDetectionSwitcher;

/**
 * Description:下载配置
 */
public final class TransferConfig {
    /**
     * 模式校验标志是否开启的判断器
     */
    private TransferModeFlags stateChecker;

    /**
     * Comes from the Builder, where it defaults to true, so resuming stays on unless a caller
     * turns it off.
     */
    private boolean resumeEnabled;

    /**
     * 下载是否忽略限制的标识
     */
    private boolean ignoreLimit;

    /**
     * 限速计算器
     */
    private IRateCalculator rateCalculator;

    private IRateLimitable rateLimiter;

    /**
     * 进行状态的回调接口
     */
    private IStatusCallback statusCallback = null;

    private IWiFiDetectionSwitcher wifiDetectionSwitcher;

    private ITransferCalculable transferCalculator;

    /**
     * Field values are read from the builder at this moment. Later setter calls on the same
     * builder do not reach this instance, but collaborator objects are shared by reference.
     */
    private TransferConfig(Builder builder) {
        this.resumeEnabled = builder.resumeEnabled;
        this.statusCallback = builder.statusCallback;
        this.rateCalculator = builder.rateCalculator;
        this.wifiDetectionSwitcher = builder.wifiDetectionSwitcher;
        this.ignoreLimit = builder.ignoreLimit;
        this.rateLimiter = builder.rateLimiter;
        this.transferCalculator = builder.transferCalculator;
        this.stateChecker = builder.stateChecker;
    }

    public IRateCalculator getRateCalculator() {
        return this.rateCalculator;
    }

    public IRateLimitable getRateLimiter() {
        return this.rateLimiter;
    }

    public IStatusCallback getStatusCallback() {
        return this.statusCallback;
    }

    public ITransferCalculable getTransferCalculator() {
        return this.transferCalculator;
    }

    /**
     * Reads flag one of the checker. This and the next two queries return false when no checker
     * was supplied, so a config without one reports no active task, no pause and no network block.
     */
    public boolean hasActiveTask() {
        return this.stateChecker != null && this.stateChecker.getFlagOne();
    }

    public boolean isPaused() {
        return this.stateChecker != null && this.stateChecker.getFlagTwo();
    }

    public boolean isBlockedByNetwork() {
        return this.stateChecker != null && this.stateChecker.getFlagThree();
    }

    public boolean isResumeEnabled() {
        return this.resumeEnabled;
    }

    /**
     * Package-private, like isWifiDetected, so only code in the transmitter package can read it.
     */
    boolean isIgnoreLimit() {
        return this.ignoreLimit;
    }

    public boolean hasRateCalculator() {
        return this.rateCalculator != null;
    }

    /**
     * A SecurityException raised while querying the switcher is reported as detection off, not
     * passed to the caller.
     */
    boolean isWifiDetected() {
        try {
            return wifiDetectionSwitcher.isDetectionEnabled();
        } catch (SecurityException e) {
            return false;
        }
    }

    public static final class Builder {
        /**
         * 模式校验标志是否开启的判断器
         */
        private TransferModeFlags stateChecker;

        /**
         * Resume is on by default; only setResumeEnabled(false) disables it.
         */
        private boolean resumeEnabled = true;
        /**
         * 限速计算器
         */
        private IRateCalculator rateCalculator = null;
        /**
         * 下载是否忽略限制的标识
         */
        boolean ignoreLimit = false;

        private IRateLimitable rateLimiter;

        /**
         * 进行状态的回调接口
         */
        private IStatusCallback statusCallback = null;

        /**
         * Default switcher, so isWifiDetected has an object to query even when no switcher is set.
         */
        private IWiFiDetectionSwitcher wifiDetectionSwitcher = new DisabledWiFiDetectionSwitcher();

        private ITransferCalculable transferCalculator;

        /**
         * Can be called repeatedly; each call creates a new config from the builder's current
         * values.
         */
        public TransferConfig build() {
            return new TransferConfig(this);
        }

        public Builder setStateChecker(TransferModeFlags stateChecker) {
            this.stateChecker = stateChecker;
            return this;
        }

        public Builder setResumeEnabled(boolean enabled) {
            this.resumeEnabled = enabled;
            return this;
        }

        public Builder setIgnoreLimit(boolean enabled) {
            this.ignoreLimit = enabled;
            return this;
        }

        public Builder setRateCalculator(IRateCalculator calculator) {
            this.rateCalculator = calculator;
            return this;
        }

        public Builder setRateLimiter(IRateLimitable limiter) {
            this.rateLimiter = limiter;
            return this;
        }

        public Builder setStatusCallback(IStatusCallback callback) {
            this.statusCallback = callback;
            return this;
        }

        public Builder setTransferCalculator(ITransferCalculable calculator) {
            this.transferCalculator = calculator;
            return this;
        }

        /**
         * Passing null replaces the default. isWifiDetected then throws NullPointerException,
         * which its catch does not cover.
         */
        public Builder setWifiDetectionSwitcher(IWiFiDetectionSwitcher switcher) {
            this.wifiDetectionSwitcher = switcher;
            return this;
        }
    }
}
