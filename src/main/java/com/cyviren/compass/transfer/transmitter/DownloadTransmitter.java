package com.cyviren.compass.transfer.transmitter;

import android.text.TextUtils;
import android.util.Pair;

import com.jaldevel.drive.kernel.util.RFile;
import com.jaldevel.drive.kernel.util.RFileFactoryKt;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.log.transfer.DownloadLog;
import com.cyviren.compass.log.transfer.FileDownloadLog;
import com.cyviren.compass.transfer.transmitter.locate.DownloadUrlLocator;
import com.cyviren.compass.transfer.transmitter.locate.LocateDownloadUrls;
import com.cyviren.compass.transfer.transmitter.statuscallback.ITransferStatusCallback;
import com.cyviren.compass.transfer.transmitter.throwable.Retry;
import com.cyviren.compass.transfer.transmitter.throwable.StopRequestException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Downloads one file over HTTP from the addresses its locator finds, into a ".download" file
 * beside the target that is renamed once complete. A resumable download goes on from the bytes
 * already in that file (Range request). Each address is tried in turn; a network loss, a blocked
 * network or a missing Wi-Fi stops the download with its code (see Transmitter.checkTransferable).
 * A copy recorded for the same cloud path (queryLocalFileInfo) that is still unchanged on disk is
 * copied instead of downloaded.
 */
public class DownloadTransmitter extends BaseTransmitter {

    private static final int BUFFER_SIZE = 16 * 1024;

    /** The cloud path or link that the locator resolves. */
    protected String remotePath;
    protected final RFile localFile;
    protected final String md5;
    protected final String ndusCookie;
    protected final String cookieToken;
    protected DownloadUrlLocator urlLocator;
    protected DownloadUrlLocator tokenLocator;

    private volatile boolean paused;
    private Thread worker;

    public DownloadTransmitter(int taskId, String remotePath, RFile localFile, long fileSize,
                               TransferConfig config, String md5, String ndusCookie, String cookieToken) {
        super(taskId, config);
        this.remotePath = remotePath;
        this.localFile = localFile;
        this.md5 = md5;
        this.ndusCookie = ndusCookie;
        this.cookieToken = cookieToken;
        this.totalSize = fileSize;
        transferLog = new FileDownloadLog(ndusCookie);
        transferLog.setFileSize(fileSize);
        // BaseTransmitter.updateOffset samples the speed of a large transfer into transferLogDb.
        transferLogDb = new DownloadLog(ndusCookie);
        if (config != null && config.getTransferCalculator() != null) {
            transferLog.setCalculable(config.getTransferCalculator());
            transferLogDb.setCalculable(config.getTransferCalculator());
        }
    }

    public DownloadTransmitter(int taskId, RFile localFile, long fileSize, TransferConfig config,
                               String ndusCookie, String cookieToken) {
        this(taskId, null, localFile, fileSize, config, null, ndusCookie, cookieToken);
    }

    /** Whether a partial file is continued rather than downloaded again. */
    protected boolean isResumable() {
        return context != null && context.isResumeEnabled();
    }

    protected List<LocateDownloadUrls> fetchDownloadUrls() {
        if (urlLocator == null) {
            urlLocator = new DownloadUrlLocator(remotePath, isResumable(), ndusCookie, cookieToken);
            urlLocator.prepare();
        }
        List<LocateDownloadUrls> urls = urlLocator.locate();
        onLocated(urlLocator);
        return urls;
    }

    /** The addresses to use while a rate limiter hands out tokens. */
    protected List<LocateDownloadUrls> fetchDownloadUrlsByToken() {
        return fetchDownloadUrls();
    }

    protected void onLocated(DownloadUrlLocator locator) {
        if (context != null && context.getRateLimiter() != null) {
            transferLog.setSpeedLimit(locator.getSpeedLimit());
            context.getRateLimiter().setSpeedLimit(locator.getSpeedLimit());
        }
    }

    protected void releaseLocator() {
        if (urlLocator != null) {
            urlLocator.release();
        }
    }

    /** The link expired: locate again on the next fetch. */
    protected void refreshDlink() throws StopRequestException {
        releaseLocator();
        urlLocator = null;
        tokenLocator = null;
    }

    protected void onProgressUpdate(long offsetSize) {
    }

    /** The local copy recorded for the same cloud path and its modification time, or null. */
    protected Pair<String, Long> queryLocalFileInfo() {
        return null;
    }

    /** The md5 that the finished file must have, or null to skip the check. */
    protected String queryFileMd5() {
        return md5;
    }

    @Override
    protected void startTransfer() {
        cancelled = false;
        paused = false;
        if (context != null && context.getStatusCallback() instanceof ITransferStatusCallback) {
            ((ITransferStatusCallback) context.getStatusCallback()).onStart();
        }
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                runDownload();
            }
        }, "DownloadTransmitter-" + index);
        worker.start();
    }

    @Override
    protected void dispatchBlock(TransmitBlock block) {
    }

    private void runDownload() {
        try {
            File target = targetFile();
            if (copyRecordedFile(target)) {
                finish(target);
                return;
            }
            List<LocateDownloadUrls> urls = locateUrls();
            if (urls == null || urls.isEmpty()) {
                throw new StopRequestException(1000, "no url");
            }
            StopRequestException last = null;
            boolean relocated = false;
            for (int i = 0; i < urls.size(); i++) {
                LocateDownloadUrls url = urls.get(i);
                if (cancelled || paused) {
                    return;
                }
                try {
                    download(url.url, target);
                    if (!cancelled && !paused) {
                        finish(target);
                    }
                    return;
                } catch (Retry retry) {
                    last = new StopRequestException(retry.errorCode, retry.getMessage());
                    handleRetry(retry);
                    // An expired link (handleRetry dropped the locators) is located again once,
                    // and the fresh addresses are tried from the first.
                    if (!relocated && (retry.errorCode == 403 || retry.errorCode == 410)) {
                        relocated = true;
                        List<LocateDownloadUrls> fresh = locateUrls();
                        if (fresh == null || fresh.isEmpty()) {
                            break;
                        }
                        urls = fresh;
                        i = -1;
                    }
                }
            }
            throw last != null ? last : new StopRequestException(1000, "no url");
        } catch (StopRequestException e) {
            if (!cancelled && !paused && context != null && context.getStatusCallback() != null) {
                context.getStatusCallback().onFailed(e.statusCode, e.getMessage());
            }
        } finally {
            releaseLocator();
        }
    }

    private List<LocateDownloadUrls> locateUrls() {
        return context != null && context.getRateLimiter() != null
                ? fetchDownloadUrlsByToken() : fetchDownloadUrls();
    }

    private File targetFile() throws StopRequestException {
        String path = localFile == null ? null : localFile.path();
        if (TextUtils.isEmpty(path)) {
            throw new StopRequestException(-7, "no local path");
        }
        return new File(path);
    }

    private boolean copyRecordedFile(File target) {
        Pair<String, Long> info = queryLocalFileInfo();
        if (info == null || TextUtils.isEmpty(info.first)) {
            return false;
        }
        File source = new File(info.first);
        if (!source.isFile() || (info.second != null && source.lastModified() != info.second)
                || (totalSize > 0 && source.length() != totalSize)) {
            return false;
        }
        if (source.getAbsolutePath().equals(target.getAbsolutePath())) {
            return true;
        }
        File parent = target.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            copy(in, out, Long.MAX_VALUE);
            if (!cancelled && !paused) {
                return true;
            }
        } catch (IOException | StopRequestException e) {
            // The streams are closed by now; the partial copy is deleted below.
        }
        target.delete();
        return false;
    }

    private void download(String url, File target) throws StopRequestException, Retry {
        checkTransferable();
        File temp = new File(target.getPath() + ".download");
        File parent = temp.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new StopRequestException(-7, "cannot create " + parent);
        }
        long start = isResumable() && temp.isFile() ? temp.length() : 0;
        if (start == 0 && temp.exists()) {
            temp.delete();
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            String cookie = urlLocator == null ? null : urlLocator.getCookie();
            if (cookie != null) {
                connection.setRequestProperty("Cookie", cookie);
            }
            if (start > 0) {
                connection.setRequestProperty("Range", "bytes=" + start + "-");
            }
            int code = connection.getResponseCode();
            if (code == 416 && totalSize > 0 && start >= totalSize) {
                // Every byte is in the part file already: it becomes the target as after a fetch.
                if (target.exists()) {
                    target.delete();
                }
                if (!temp.renameTo(target)) {
                    throw new StopRequestException(-7, "cannot rename " + temp);
                }
                return;
            }
            if (code != 200 && code != 206) {
                transferLog.setHttpCode(code);
                throw new Retry(code, "http " + code);
            }
            if (code == 200 && start > 0) {
                start = 0;
            }
            long length = connection.getContentLengthLong();
            if (length >= 0) {
                totalSize = start + length;
            }
            completedSize = start;
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(temp, start > 0)) {
                copy(in, out, Long.MAX_VALUE);
            }
        } catch (IOException e) {
            throw new Retry(102, e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (cancelled || paused) {
            return;
        }
        if (totalSize > 0 && temp.length() != totalSize) {
            throw new Retry(102, "incomplete: " + temp.length() + "/" + totalSize);
        }
        if (target.exists()) {
            target.delete();
        }
        if (!temp.renameTo(target)) {
            throw new StopRequestException(-7, "cannot rename " + temp);
        }
    }

    private void copy(InputStream in, OutputStream out, long max) throws IOException, StopRequestException {
        byte[] buffer = new byte[BUFFER_SIZE];
        long copied = 0;
        int read;
        while (copied < max && (read = in.read(buffer)) != -1) {
            if (cancelled || paused) {
                return;
            }
            out.write(buffer, 0, read);
            copied += read;
            updateOffset(read, totalSize);
            onProgressUpdate(completedSize);
        }
    }

    private void finish(File target) {
        String expected = queryFileMd5();
        if (!TextUtils.isEmpty(expected) && expected.length() == 32) {
            String actual = md5Of(target);
            if (actual != null && !actual.equalsIgnoreCase(expected)) {
                context.getStatusCallback().onFailed(31066, "md5 mismatch");
                return;
            }
        }
        if (context != null && context.getStatusCallback() != null) {
            context.getStatusCallback().onSuccess(target.getAbsolutePath());
        }
        onFinish();
    }

    private static String md5Of(File file) {
        try (InputStream in = new FileInputStream(file)) {
            java.security.MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** A failed address: the next one is tried; an expired link is located again first. */
    @Override
    protected void handleRetry(Retry retry) throws StopRequestException {
        if (retry.errorCode == 403 || retry.errorCode == 410) {
            refreshDlink();
        }
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public void setPaused(boolean isPause) {
        paused = isPause;
    }

    /** Pauses; needNotify also tells the status callback. */
    public void pause(boolean needNotify) {
        paused = true;
        if (needNotify) {
            super.pause();
        }
    }

    @Override
    public void pause() {
        pause(true);
    }

    @Override
    public void remove(boolean restartable) {
        cancel();
        if (!restartable && localFile != null && !TextUtils.isEmpty(localFile.path())) {
            new File(localFile.path() + ".download").delete();
        }
    }
}
