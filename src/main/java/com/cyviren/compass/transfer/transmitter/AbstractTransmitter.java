package com.cyviren.compass.transfer.transmitter;

import android.text.TextUtils;

import com.jaldevel.drive.kernel.util.RFile;
import com.jaldevel.drive.kernel.util.RFileFactoryKt;
import com.cyviren.compass.transfer.transmitter.statuscallback.IStatusCallback;
import com.cyviren.compass.transfer.transmitter.statuscallback.ITransferStatusCallback;
import com.cyviren.compass.transfer.transmitter.throwable.Retry;
import com.cyviren.compass.transfer.transmitter.throwable.StopRequestException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * A transmitter that fills its task's file from one stream on one worker thread. The bytes go
 * into tempFile (the local path plus ".tmp"), and a subclass's finishDownload moves it into place.
 * With resume enabled a copy goes on from the end of an earlier temp file; otherwise it starts
 * over. The subclass opens the source (transferData) and drives the retries (run, handleRetry).
 */
public abstract class AbstractTransmitter extends Transmitter {
    private static final int BUFFER_SIZE = 8 * 1024;
    /** Progress is reported at most this often, in milliseconds. */
    private static final long PROGRESS_INTERVAL = 500L;

    protected final int taskId;
    protected final RFile localFile;
    protected final long size;
    protected final TransferConfig config;
    /** Where the bytes go until the copy is complete; set by prepare. */
    protected RFile tempFile;
    /** Bytes in tempFile, including the ones an earlier run left. */
    protected long completeSize;
    /** Bytes that were already there when this run began. */
    protected long startOffset;
    protected volatile boolean paused;
    protected int retryCount;

    private Thread worker;
    private long lastProgressTime;

    public AbstractTransmitter(int taskId, RFile localFile, long size, TransferConfig config) {
        super(taskId, config);
        this.taskId = taskId;
        this.localFile = localFile;
        this.size = size;
        this.totalSize = size;
        this.config = config;
    }

    /** The source the bytes come from. */
    protected abstract String getRemoteUrl();

    /** Copies the source into the file: prepare, openRandomAccessFile, prepareSource, copyData. */
    protected abstract void transferData() throws StopRequestException, Retry, IOException;

    /** Moves the finished temp file to its final place. */
    protected abstract void finishDownload() throws StopRequestException;

    /** The whole transfer on the worker thread, retries included; reports the end itself. */
    public abstract void run(TransferContext transferContext);

    /**
     * Picks the temp file and how much of it is kept: with resume enabled, all an earlier run
     * wrote (unless it is more than the task's size); otherwise nothing.
     */
    protected void prepare() {
        String path = localFile == null ? null : localFile.path();
        tempFile = TextUtils.isEmpty(path) ? localFile : RFileFactoryKt.toRFile(path + ".tmp");
        String tempPath = tempFile == null ? null : tempFile.path();
        File temp = TextUtils.isEmpty(tempPath) ? null : new File(tempPath);
        long kept = temp != null && temp.isFile() ? temp.length() : 0L;
        if (!config.isResumeEnabled() || (size > 0 && kept > size)) {
            if (temp != null && temp.isFile()) {
                temp.delete();
            }
            kept = 0L;
        }
        completeSize = kept;
        completedSize = kept;
        startOffset = kept;
    }

    /**
     * The temp file, open for writing at its end; null when the file has no plain path (a
     * content uri), where the subclass writes through a stream instead.
     */
    protected RandomAccessFile openRandomAccessFile() throws StopRequestException {
        String path = tempFile == null ? null : tempFile.path();
        if (TextUtils.isEmpty(path) || !path.startsWith(File.separator)) {
            return null;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new StopRequestException(-10018, "can't create " + parent);
        }
        try {
            RandomAccessFile raf = new RandomAccessFile(file, "rw");
            raf.setLength(completeSize);
            raf.seek(completeSize);
            return raf;
        } catch (IOException e) {
            throw new StopRequestException(-10018, e.getMessage(), e);
        }
    }

    /** Checks that there is a source to copy from. */
    protected void prepareSource() throws StopRequestException {
        if (TextUtils.isEmpty(getRemoteUrl())) {
            throw new StopRequestException(-10018, "no source");
        }
    }

    /**
     * Copies the source from where the file ends into the file and the extra stream (either may
     * be null). A pause stops it with -10025; a read or write failure asks for a retry.
     */
    protected void copyData(RandomAccessFile file, OutputStream extra, InputStream source)
            throws StopRequestException, Retry {
        byte[] buffer = new byte[BUFFER_SIZE];
        try {
            long toSkip = completeSize;
            while (toSkip > 0) {
                long skipped = source.skip(toSkip);
                if (skipped <= 0) {
                    break;
                }
                toSkip -= skipped;
            }
            long runStart = System.currentTimeMillis();
            while (true) {
                if (paused || cancelled) {
                    throw new StopRequestException(-10025, "transmit task pause");
                }
                int read = source.read(buffer);
                if (read == -1) {
                    break;
                }
                if (file != null) {
                    file.write(buffer, 0, read);
                }
                if (extra != null) {
                    extra.write(buffer, 0, read);
                }
                completeSize += read;
                completedSize = completeSize;
                long now = System.currentTimeMillis();
                if (now - lastProgressTime >= PROGRESS_INTERVAL) {
                    lastProgressTime = now;
                    long elapsed = Math.max(1L, now - runStart);
                    updateProgress(completeSize - startOffset, (completeSize - startOffset) * 1000L / elapsed);
                }
            }
            if (extra != null) {
                extra.flush();
            }
        } catch (IOException e) {
            throw new Retry(0, e.getMessage());
        }
    }

    /** Reports [offset] bytes done at [rate] bytes a second (-1: unknown). */
    protected void updateProgress(long offset, long rate) {
        IStatusCallback callback = config == null ? null : config.getStatusCallback();
        if (callback != null) {
            callback.onProgress(offset, rate);
        }
    }

    @Override
    protected void startTransfer() {
        cancelled = false;
        paused = false;
        retryCount = 0;
        IStatusCallback callback = config == null ? null : config.getStatusCallback();
        if (callback instanceof ITransferStatusCallback) {
            ((ITransferStatusCallback) callback).onStart();
        }
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                AbstractTransmitter.this.run(new TransferContext(Thread.currentThread(),
                        System.currentTimeMillis()));
            }
        }, getClass().getSimpleName() + "-" + index);
        worker.start();
    }

    /**
     * From inside the run (a retry that starts over) only the retry budget is renewed and the run
     * goes on; otherwise a new run starts.
     */
    @Override
    public void restart() {
        if (worker != null && Thread.currentThread() == worker) {
            restartCount = 0;
            signalRetryTimes = 0;
            retryCount = 0;
            return;
        }
        super.restart();
    }

    @Override
    protected void dispatchBlock(TransmitBlock block) {
        // One stream, no blocks.
    }

    @Override
    public void cancel() {
        cancelled = true;
        paused = true;
    }

    @Override
    public void setPaused(boolean isPause) {
        paused = isPause;
    }
}
