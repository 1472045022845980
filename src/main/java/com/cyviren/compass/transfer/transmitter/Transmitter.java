package com.cyviren.compass.transfer.transmitter;

import com.jaldevel.drive.kernel.android.util.network.NetworkMonitor;
import com.jaldevel.drive.kernel.android.util.network.NetworkUtils;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.business.BusinessStartup;
import com.cyviren.compass.log.ILogGenerator;
import com.cyviren.compass.log.LogRecorder;
import com.cyviren.compass.log.transfer.TransferLog;
import com.cyviren.compass.transfer.transmitter.constant.TransmitErrors;
import com.cyviren.compass.transfer.transmitter.throwable.Retry;
import com.cyviren.compass.transfer.transmitter.throwable.StopRequestException;

/**
 * 文件传输（上传下载的抽象基类）
 */
public abstract class Transmitter {
    /** 剩余的block传输次数 */
    protected int restartCount = 0;

    /** 信号网络重试次数 */
    protected int signalRetryTimes = 0;

    /** 当前是否取消任务 */
    protected volatile boolean cancelled = false;

    /** 传输的序列号 */
    protected int index;

    /** 传输上下文 */
    protected TransferConfig context;

    /** log appender */
    protected LogRecorder logger;

    /** 传输日志生成器接口 */
    protected ILogGenerator logGenerator;

    /** 传输日志 */
    protected TransferLog transferLog;

    /** 当前传输任务的文件总大小 */
    protected long totalSize;

    protected long lastSize = 0;

    /** 完成的大小总数 */
    public long completedSize;

    /** The name of the file that the latest download transmitter was made for. */
    public static String fileName;

    /**
     * 构造方法
     *
     * @param index   传输的序列号
     * @param context 传输上下文
     */
    public Transmitter(int index, TransferConfig context) {
        this.index = index;
        this.context = context;
        // Each transmitter gets its own log recorder.
        logger = new LogRecorder();
    }

    /**
     * 重置上下文中的速率计算器
     */
    public void resetContext() {
        // A missing rate calculator is skipped instead of being reset.
        if (context.getRateCalculator() != null) {
            context.getRateCalculator().reset();
        }
    }

    /**
     * 重新开始传输：重试计数归零，开始传输并分发block
     */
    public void restart() {
        // Both retry counters are zeroed before the transfer starts, so the new run gets the full
        // retry budget.
        restartCount = 0;
        signalRetryTimes = 0;
        startTransfer();
        // Dispatch comes after startTransfer, with no block given.
        dispatchBlock(null);
    }

    /**
     * 在执行每个block任务前都需要进行系统限制校验
     *
     * @throws StopRequestException 停止传输的异常
     */
    public void checkTransferable() throws StopRequestException {
        // The check order decides which code is thrown. Being offline is reported before a blocked
        // network or a wifi requirement, even when those also fail.
        if (!NetworkUtils.isConnected(BaseApplication.getInstance2())) {
            // 如果当前处于未联网的状态 停止
            throw new StopRequestException(102, TransmitErrors.getMessage(102));
        }

        // The blocked-network check applies only when resume is enabled.
        if (context.isResumeEnabled()) {
            if (NetworkMonitor.isNetworkBlocked()) {
                throw new StopRequestException(101, TransmitErrors.getMessage(101));
            }
        }


        if (isWifiRequiredButUnavailable()) {
            // wifi 校验
            throw new StopRequestException(103, TransmitErrors.getMessage(103));
        }
    }

    /**
     * 返回lastSize
     *
     * @return long
     */
    public long getLastSize() {
        return lastSize;
    }

    /**
     * 返回已完成的大小
     *
     * @return long
     */
    public long getCompletedSize() {
        return completedSize;
    }

    /**
     * 获取totalSize
     *
     * @return long
     */
    public long getTotalSize() {
        return totalSize;
    }

    /**
     * true 在必须要在wifi下传输，但是当前不是wifi
     *
     * @return 需要wifi但当前不是wifi时返回true
     */
    protected boolean isWifiRequiredButUnavailable() {
        // Always false when wifi is not required, whatever the current network is.
        return context.isWifiDetected() && !NetworkUtils.isWifi(BaseApplication.getInstance2());
    }


    /**
     * 检查信号网络重试：重试次数达到2次或网络校验不通过时抛出异常
     *
     * @return false
     */
    protected boolean checkSignalNetworkRetry() throws StopRequestException {
        // This allows two retries. The first two calls raise the counter to 1 and then 2, and the
        // third call throws. In this class only restart() resets the counter.
        if (signalRetryTimes >= 2) {
            throw new StopRequestException(-10023, "signal network retry time over");
        }
        signalRetryTimes++;
        String message = "networkVerifierCheck::signalNetworkProcessRetryTimes = ";
        message += signalRetryTimes;

        // Throws when the sync check returns true. Otherwise the method always returns false.
        if (NetworkMonitor.syncCheck(BusinessStartup.getContext())) {
            throw new StopRequestException(101,
                    "NetWorkVerifier.syncCheck " + TransmitErrors.getMessage(101));
        }
        return false;
    }


    /**
     * 处理每个BLOCK的错误和异常
     *
     * @param retry retry
     * @throws StopRequestException 停止传输的异常
     */
    protected abstract void handleRetry(final Retry retry) throws StopRequestException;

    /**
     * 开始传输
     */
    protected abstract void startTransfer();

    /** 取消传输 */
    public abstract void cancel();

    /**
     * 设置暂停
     *
     * @param isPause 是否暂停
     */
    public abstract void setPaused(boolean isPause);

    /**
     * 分发block
     *
     * @param block 传输block
     */
    protected abstract void dispatchBlock(final TransmitBlock block);

    /** Starts the transfer, as restart() does: full retry budget, then the first block. */
    public void start() {
        restart();
    }

    /** Stops the transfer; the task can start it again later. */
    public void stop() {
        cancel();
    }

    /** Stops the transfer; the flag doesn't change how (the BT dialog passes false). */
    public void stop(boolean removed) {
        stop();
    }

    /** Stops the transfer of a task that failed or is removed. */
    public void remove(boolean restartable) {
        cancel();
    }

    /** Pauses the transfer. */
    public void pause() {
        setPaused(true);
    }

    /** 传输完成的回调 */
    public void onFinish() {
    }
}
