package com.cyviren.compass.transfer.transmitter;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.jaldevel.drive.base.network.BaseNetworkApi;
import com.jaldevel.drive.kernel.architecture.net.NetParams;
import com.jaldevel.drive.kernel.architecture.net.NetResponse;
import com.jaldevel.drive.kernel.util.RFile;
import com.cyviren.compass.BaseApplication;
import com.torsavio.united.core.util.codec.HexUtils;
import com.torsavio.united.core.util.codec.Md5Utils;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.business.paths.AppConfig;
import com.cyviren.compass.transfer.io.model.ServerEntry;
import com.cyviren.compass.transfer.transmitter.locate.ServerLocator;
import com.cyviren.compass.transfer.transmitter.statuscallback.ITransferStatusCallback;
import com.cyviren.compass.transfer.transmitter.throwable.Retry;
import com.cyviren.compass.transfer.transmitter.throwable.StopRequestException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The upload engine: reads the local file in blocks of at most 4 MB, sends each block to an upload
 * server that the locate service names (ServerLocator), each named by its md5, then creates the
 * cloud file from its block list (create?a=commit). The cloud path is the task row's remote_url
 * (the task's row in tasksUri) or, for a transmitter without a row, the path it was given. A
 * file of the same name is replaced, or kept with the upload renamed when noOverride is set.
 */
public class UploadTransmitter extends BaseTransmitter {

    /** The largest block sent in one request. */
    protected static final int BLOCK_SIZE = 4 * 1024 * 1024;

    /** The locate service's path under the REST base. */
    private static final String LOCATE_PATH = "2.0/pcs/file?method=locateupload";

    /** Tries of one block (each try may take the next located server). */
    private static final int BLOCK_TRIES = 4;

    protected final RFile sourceFile;
    protected final String sourceMd5;
    protected final String slicedMd5;
    protected final ContentResolver contentResolver;
    protected final Uri tasksUri;
    /** The session (ndus) of the task's account; the signed-in account's when empty. */
    protected final String bduss;
    protected final String uid;
    protected final int currentState;
    protected final String uploadId;
    /** The cloud path of a transmitter that has no task row. */
    protected String remotePath;
    protected boolean noOverride;
    protected int retryCount;
    protected int failCount;

    private StopRequestException failure;
    private UploadResult uploaded;

    public UploadTransmitter(int taskId, RFile sourceFile, String sourceMd5, String slicedMd5,
                             TransferConfig config, ContentResolver contentResolver, Uri tasksUri,
                             String bduss, String uid, int currentState, String uploadId) {
        super(taskId, config);
        this.sourceFile = sourceFile;
        this.sourceMd5 = sourceMd5;
        this.slicedMd5 = slicedMd5;
        this.contentResolver = contentResolver;
        this.tasksUri = tasksUri;
        this.bduss = bduss;
        this.uid = uid;
        this.currentState = currentState;
        this.uploadId = uploadId;
        this.totalSize = sourceFile == null ? 0 : sourceFile.length();
    }

    /** The cloud path of a transmitter that has no task row (the BT dialog's torrent upload). */
    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    /** Whether a file of the same name in the cloud is kept (the upload is renamed) rather than replaced. */
    public void setNoOverride(boolean noOverride) {
        this.noOverride = noOverride;
    }

    /** Uploads the file; the result (or the failure) is kept for finishUpload to report. */
    protected void prepareUpload() {
        failure = null;
        uploaded = null;
        try {
            checkTransferable();
            if (sourceFile == null || !sourceFile.exists()) {
                throw new StopRequestException(31066, "source file not found");
            }
            String path = queryRemotePath();
            if (TextUtils.isEmpty(path)) {
                throw new StopRequestException(-7, "no remote path");
            }
            totalSize = sourceFile.length();
            completedSize = 0;
            List<String> blockList = uploadBlocks(path);
            if (cancelled) {
                return;
            }
            uploaded = commit(path, blockList);
        } catch (StopRequestException e) {
            failure = e;
        }
    }

    /** Reports the upload: success with the server's answer, else the failure prepareUpload found. */
    protected void finishUpload(UploadResult result) {
        if (cancelled || context == null || context.getStatusCallback() == null) {
            return;
        }
        UploadResult done = result != null ? result : uploaded;
        if (done != null && failure == null) {
            completedSize = totalSize;
            context.getStatusCallback().onSuccess(done.remotePath);
            onFinish();
        } else {
            failCount++;
            StopRequestException e = failure != null ? failure
                    : new StopRequestException(1000, "upload failed");
            context.getStatusCallback().onFailed(e.statusCode, e.getMessage());
        }
    }

    /** The task row's remote_url, else the path this transmitter was given. */
    protected String queryRemotePath() {
        if (contentResolver != null && tasksUri != null) {
            try (Cursor cursor = contentResolver.query(tasksUri, new String[]{"remote_url"}, "_id=?",
                    new String[]{String.valueOf(index)}, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } catch (RuntimeException e) {
                return remotePath;
            }
        }
        return remotePath;
    }

    private String session() {
        return TextUtils.isEmpty(bduss) ? Account.INSTANCE.getSecretKey() : bduss;
    }

    /** Sends the blocks in order and returns their md5s. A pause or cancel stops between blocks. */
    private List<String> uploadBlocks(String path) throws StopRequestException {
        List<String> md5s = new ArrayList<>();
        InputStream in = null;
        try {
            in = sourceFile.openInputStream(BaseApplication.getInstance2());
            if (in == null) {
                throw new StopRequestException(31066, "source file not readable");
            }
            byte[] block;
            int seq = 0;
            while ((block = readBlock(in)) != null) {
                if (cancelled) {
                    return md5s;
                }
                String md5 = md5Hex(block, block.length);
                sendBlock(path, seq, block, md5);
                md5s.add(md5);
                seq++;
                completedSize += block.length;
                if (context != null && context.getStatusCallback() != null
                        && context.getStatusCallback().onProgress(completedSize, -1) <= 0 && tasksUri != null) {
                    // The task's row is gone (the task was deleted): stop here. A transmitter without
                    // a row (the BT dialog's torrent upload) has no row count to read.
                    cancelled = true;
                    return md5s;
                }
            }
            if (md5s.isEmpty()) {
                // An empty file is one empty block.
                String md5 = md5Hex(new byte[0], 0);
                sendBlock(path, 0, new byte[0], md5);
                md5s.add(md5);
            }
            return md5s;
        } catch (IOException e) {
            throw new StopRequestException(31066, "read failed: " + e.getMessage(), e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static byte[] readBlock(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[64 * 1024];
        while (out.size() < BLOCK_SIZE) {
            int read = in.read(buffer, 0, Math.min(buffer.length, BLOCK_SIZE - out.size()));
            if (read == -1) {
                break;
            }
            out.write(buffer, 0, read);
        }
        return out.size() == 0 ? null : out.toByteArray();
    }

    /** One block to a located server; a failed try takes the next server, a few tries in all. */
    private void sendBlock(String path, int seq, byte[] block, String md5) throws StopRequestException {
        ServerLocator locator = new ServerLocator();
        String key = index + ":" + seq;
        boolean retry = false;
        Retry last = null;
        for (int i = 0; i < BLOCK_TRIES && !cancelled; i++) {
            checkTransferable();
            ServerEntry server = locator.nextServer(key, retry, uploadId, AppConfig.getApiBaseUrl(), LOCATE_PATH);
            if (server == null || TextUtils.isEmpty(server.server)) {
                break;
            }
            try {
                postBlock(server.server, path, seq, block, md5);
                return;
            } catch (Retry e) {
                last = e;
                retry = true;
                try {
                    handleRetry(e);
                } catch (StopRequestException stop) {
                    if (i == BLOCK_TRIES - 1) {
                        throw stop;
                    }
                }
            }
        }
        if (!cancelled) {
            throw new StopRequestException(last != null ? last.errorCode : 1000,
                    last != null ? last.getMessage() : "no upload server");
        }
    }

    private void postBlock(String server, String path, int seq, byte[] block, String md5) throws Retry {
        HttpURLConnection connection = null;
        try {
            String url = server + "/rest/2.0/pcs/superfile2?method=upload&path=" + Uri.encode(path)
                    + "&partseq=" + seq + (TextUtils.isEmpty(uploadId) ? "" : "&uploadid=" + Uri.encode(uploadId))
                    + "&" + AppConfig.getCommonParams();
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setRequestProperty("Cookie", "ndus=" + session());
            connection.setFixedLengthStreamingMode(block.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(block);
            }
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String body = in == null ? "" : readText(in);
            if (code != 200) {
                throw new Retry(code, "block upload http " + code);
            }
            JSONObject json = new JSONObject(body);
            int error = json.optInt("error_code", 0);
            if (error != 0) {
                throw new Retry(error, json.optString("error_msg"));
            }
            if (!md5.equalsIgnoreCase(json.optString("md5"))) {
                throw new Retry(31363, "block md5 mismatch");
            }
        } catch (IOException | JSONException e) {
            throw new Retry(102, String.valueOf(e.getMessage()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Creates the cloud file from its blocks; rtype 1 keeps a file of the same name, 3 replaces it. */
    private UploadResult commit(String path, List<String> blockList) throws StopRequestException {
        NetParams params = new NetParams();
        params.put("path", path);
        params.put("size", String.valueOf(totalSize));
        params.put("isdir", "0");
        params.put("block_list", new JSONArray(blockList).toString());
        params.put("rtype", noOverride ? "1" : "3");
        if (!TextUtils.isEmpty(uploadId)) {
            params.put("uploadid", uploadId);
        }
        long mtime = sourceFile.lastModify() / 1000;
        params.put("local_mtime", String.valueOf(mtime));
        params.put("local_ctime", String.valueOf(mtime));
        try {
            NetResponse response = new BaseNetworkApi(session(), uid)
                    .buildPostRequest(AppConfig.getBackupHost() + "create?a=commit", params).execute();
            if (!response.isSuccessful()) {
                throw new StopRequestException(response.getStatusCode(), "create http " + response.getStatusCode());
            }
            JSONObject json = new JSONObject(response.getContent());
            int errno = json.optInt("errno", 0);
            if (errno != 0) {
                throw new StopRequestException(errno, json.optString("errmsg", "create failed"));
            }
            return new UploadResult(json.optString("path", path), json.optString("md5"),
                    json.optLong("size", totalSize));
        } catch (IOException e) {
            throw new StopRequestException(102, String.valueOf(e.getMessage()), e);
        } catch (JSONException e) {
            throw new StopRequestException(1000, String.valueOf(e.getMessage()), e);
        }
    }

    private static String readText(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        }
    }

    private static String md5Hex(byte[] bytes, int length) {
        return HexUtils.INSTANCE.toHexString(Md5Utils.INSTANCE.md5(bytes, length), "", false);
    }

    @Override
    protected void startTransfer() {
        cancelled = false;
        if (context != null && context.getStatusCallback() instanceof ITransferStatusCallback) {
            ((ITransferStatusCallback) context.getStatusCallback()).onStart();
        }
        retryCount = 0;
        failCount = 0;
        prepareUpload();
        finishUpload(null);
    }

    @Override
    protected void dispatchBlock(TransmitBlock block) {
    }

    /** A failed block try: counted; the caller takes the next server. */
    @Override
    protected void handleRetry(Retry retry) throws StopRequestException {
        retryCount++;
        if (retryCount > BLOCK_TRIES * 2) {
            throw new StopRequestException(retry.errorCode, retry.getMessage());
        }
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public void setPaused(boolean isPause) {
        cancelled = isPause;
    }
}
