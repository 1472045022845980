package com.cyviren.compass.versionupdate.io.parser;

import android.text.TextUtils;

import com.jaldevel.drive.kernel.architecture.net.NetResponse;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.jaldevel.drive.kernel.architecture.net.parser.IApiResultParseable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stores the body of an apk download as cachePath/apkFileName and returns that path. A body
 * shorter than its Content-Length or one whose md5 differs from the expected one counts as an
 * incomplete download (RemoteException), which the updater retries.
 */
public class GetApkParser implements IApiResultParseable<String> {

    /** Progress of the apk download, from 0 to 1. */
    public interface DownloadListener {
        void onStart();

        void onProgress(float progress);
    }

    private static final int CHUNK = 64 * 1024;

    private final String cachePath;
    private final String apkFileName;
    private final String md5;
    private final DownloadListener listener;

    public GetApkParser(String cachePath, String apkFileName, String md5, DownloadListener listener) {
        this.cachePath = cachePath;
        this.apkFileName = apkFileName;
        this.md5 = md5;
        this.listener = listener;
    }

    @Override
    public String parse(NetResponse response) throws RemoteException, IOException {
        if (!response.isSuccessful()) {
            throw new RemoteException(response.getStatusCode(), "apk download failed");
        }
        byte[] body = response.getBytes();
        if (body == null || body.length == 0) {
            throw new RemoteException(-1, "apk download is empty");
        }
        String length = response.getHeader("Content-Length");
        if (!TextUtils.isEmpty(length) && Long.parseLong(length.trim()) != body.length) {
            throw new RemoteException(-1, "apk download is incomplete");
        }
        if (!TextUtils.isEmpty(md5) && !md5.equalsIgnoreCase(md5Hex(body))) {
            throw new RemoteException(-1, "apk md5 does not match");
        }
        File dir = new File(cachePath);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("can't create " + dir);
        }
        File apk = new File(dir, apkFileName);
        try (FileOutputStream out = new FileOutputStream(apk)) {
            for (int offset = 0; offset < body.length; offset += CHUNK) {
                int count = Math.min(CHUNK, body.length - offset);
                out.write(body, offset, count);
                if (listener != null) {
                    listener.onProgress((offset + count) / (float) body.length);
                }
            }
        }
        return apk.getAbsolutePath();
    }

    private static String md5Hex(byte[] data) throws IOException {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
