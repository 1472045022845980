/*
 * Wraps UnzipApi in blocking calls: each method builds a new UnzipApi from its first two string
 * arguments, makes one request and returns the parsed response. RemoteException and IOException
 * reach the caller. JSONException and the four security exceptions (NoSuchAlgorithmException,
 * KeyStoreException, UnrecoverableKeyException, KeyManagementException) become a null return.
 * Callers such as UnzipCopyTaskJob must therefore treat null as a failed request. No state is kept
 * between calls.
 */
package com.cyviren.compass.unzip.preview.service;

import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.cyviren.compass.unzip.preview.io.UnzipApi;
import com.cyviren.compass.unzip.preview.io.model.UnzipCopyTaskResponse;
import com.cyviren.compass.unzip.preview.io.model.UnzipFileCopyResponse;
import com.cyviren.compass.unzip.preview.io.model.UnzipFileListResponse;
import com.cyviren.compass.unzip.preview.io.model.UnzipListTaskResponse;
import com.cyviren.compass.unzip.preview.io.model.UnzipResponse;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Package-private and holds no fields, so a caller can create one per job, as UnzipCopyTaskJob
 * does.
 */
class UnzipApiClient {

    /**
     * Forwards the file path, encoding, numeric flags and cache strings unchanged; a null result
     * means one of the five caught exceptions occurred.
     */
    UnzipResponse requestUnzip(String identityKey, String authToken, String filePath, String encoding,
            int queryType, int password, int verifyCRC, String zipCache, String supportDiff) throws RemoteException, IOException {
        UnzipResponse unzipResponse;
        try {
            unzipResponse = new UnzipApi(identityKey, authToken).unzip(filePath, encoding, queryType,
                    password, verifyCRC, zipCache, supportDiff);
        } catch (NoSuchAlgorithmException e) {
            unzipResponse = null;
        } catch (JSONException e2) {
            unzipResponse = null;
        } catch (UnrecoverableKeyException e3) {
            unzipResponse = null;
        } catch (KeyStoreException e4) {
            unzipResponse = null;
        } catch (KeyManagementException e5) {
            unzipResponse = null;
        }
        return unzipResponse;
    }

    /**
     * Requests one page of entries beginning at start; JSONException returns null silently, while
     * the other four caught exceptions print their stack trace before returning null.
     */
    public UnzipFileListResponse requestFileList(String sessionId, String bduss, String type, String parms, int start,
                                                 int total, String query, String lastUpdate, long timeout,
                                                 long total_time, String fileType, String errorMessage) throws RemoteException, IOException {
        try {
            return new UnzipApi(sessionId, bduss)
                    .listFiles(type, parms, start, total, query, lastUpdate, timeout, total_time,
                            fileType, errorMessage);
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
            return null;
        } catch (JSONException e) {
            return null;
        } catch (KeyManagementException e2) {
            e2.printStackTrace();
            return null;
        } catch (UnrecoverableKeyException e3) {
            e3.printStackTrace();
            return null;
        } catch (KeyStoreException e4) {
            e4.printStackTrace();
            return null;
        }
    }

    /**
     * Forwards the path, arrayList and option values to UnzipApi.copyFiles unchanged; the result
     * stays null whenever a caught exception occurs.
     */
    public UnzipFileCopyResponse requestFileCopy(String secretKey, String bdUserId,
            String pcsPath, ArrayList<String> arrayList, String path, String isOverride, String recursion, long callback, long version,
            String pcs, String isAsync) throws RemoteException, IOException {
        UnzipFileCopyResponse unzipFileCopyResponse = null;
        try {
            unzipFileCopyResponse = new UnzipApi(secretKey, bdUserId).copyFiles(pcsPath, arrayList, path,
                    isOverride, recursion, callback, version, pcs, isAsync);
        } catch (NoSuchAlgorithmException e) {
        } catch (JSONException e2) {
        } catch (UnrecoverableKeyException e3) {
        } catch (KeyStoreException e4) {
        } catch (KeyManagementException e5) {
        }
        return unzipFileCopyResponse;
    }

    /**
     * UnzipCopyTaskJob calls this once per poll, passing its sessionId and bduss as the first two
     * arguments and the task id as bdUserId, which alone goes to UnzipApi.queryCopyTask.
     */
    public UnzipCopyTaskResponse queryCopyTask(String bduss, String versionId, String bdUserId) throws RemoteException, IOException {
        UnzipCopyTaskResponse unzipFileCopyResponse = null;
        try {
            unzipFileCopyResponse = new UnzipApi(bduss, versionId).queryCopyTask(bdUserId);
        } catch (NoSuchAlgorithmException e) {
        } catch (JSONException e2) {
        } catch (UnrecoverableKeyException e3) {
        } catch (KeyStoreException e4) {
        } catch (KeyManagementException e5) {
        }
        return unzipFileCopyResponse;
    }

    /**
     * Same shape as queryCopyTask but for list tasks; accExt is the second UnzipApi constructor
     * argument and bdUserId the only query argument.
     */
    public UnzipListTaskResponse queryListTask(String bduss, String accExt, String bdUserId) throws RemoteException, IOException {
        UnzipListTaskResponse unzipFileCopyResponse = null;
        try {
            unzipFileCopyResponse = new UnzipApi(bduss, accExt).queryListTask(bdUserId);
        } catch (NoSuchAlgorithmException e) {
        } catch (JSONException e2) {
        } catch (UnrecoverableKeyException e3) {
        } catch (KeyStoreException e4) {
        } catch (KeyManagementException e5) {
        }
        return unzipFileCopyResponse;
    }
}
