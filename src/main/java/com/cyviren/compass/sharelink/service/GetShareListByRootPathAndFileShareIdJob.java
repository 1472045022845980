/*
 * Fetches the file list of a share in a timed job and returns it to a ResultReceiver as a
 * parcelable list. performExecute reads uk, share id, file share id and a private key from Intent
 * extras without trimming them. fetchShareList then calls the API's getDlnaFileList through a
 * ShareLinkApi built from the stored session id and device token. Security and JSON exceptions
 * give a null list and code 2, while remote and IO errors go to ServiceHelper. The class is
 * package-private, so only code in the service package can create it.
 */
package com.cyviren.compass.sharelink.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.jaldevel.drive.base.service.ServiceHelper;
import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.kernel.architecture.job.TimedJob;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.cyviren.compass.sharelink.api.ShareLinkApi;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 通过shareId获取分享链接文件列表服务
 */
class GetShareListByRootPathAndFileShareIdJob extends TimedJob {
    private final ResultReceiver resultReceiver;
    private final Context context;
    private final Intent intent;
    private final String sessionId;
    private final String deviceToken;

    public GetShareListByRootPathAndFileShareIdJob(Context context, Intent intent, ResultReceiver resultReceiver,
                            String sessionId, String deviceToken) {
        super("GetShareListByRootPathAndFileShareIdJob");
        this.context = context;
        this.intent = intent;
        this.resultReceiver = resultReceiver;
        this.sessionId = sessionId;
        this.deviceToken = deviceToken;
    }

    /**
     * Returns null only after a caught security or JSON exception. A null list from the API
     * becomes an empty ArrayList instead, so code 1 with zero files may mean the API returned
     * null.
     */
    private ArrayList<CloudFile> fetchShareList(String uk, String shareId, String shareKey, String secretKey) throws
            RemoteException, IOException {

        ArrayList<CloudFile> list = null;

        try {
            ShareLinkApi service = new ShareLinkApi(sessionId, deviceToken);
            List<CloudFile> data = service.getDlnaFileList(uk, shareId, shareKey, secretKey);
            // The cast assumes the API's List is an ArrayList, which putParcelableArrayList
            // requires.
            list = (ArrayList<CloudFile>) (data != null ? data : new ArrayList<CloudFile>());
        } catch (KeyManagementException e) {
            e.getMessage();

        } catch (UnrecoverableKeyException e) {
            e.getMessage();

        } catch (NoSuchAlgorithmException e) {
            e.getMessage();

        } catch (KeyStoreException e) {
            e.getMessage();

        } catch (JSONException e) {
            e.getMessage();
        }
        return list;
    }

    @Override
    protected void performExecute() {
        String paramUk = intent.getStringExtra("com.jaldevel.drive.EXTRA_UK");
        String paramShareId = intent.getStringExtra("com.jaldevel.drive.EXTRA_SHARE_ID");
        // The file share id extra is passed to the API as its shareKey argument.
        String paramShareKey = intent.getStringExtra("com.jaldevel.drive.EXTRA_FILE_SHARE_ID");
        String paramSecretKey = intent.getStringExtra("com.jaldevel.drive.EXTRA_PRIVAETE_KEY");
        ArrayList<CloudFile> list;

        try {
            list = fetchShareList(paramUk, paramShareId, paramShareKey, paramSecretKey);
            // Nothing is sent without a receiver, but the request has been made first either way.
            if (resultReceiver != null) {
                if (list != null) {
                    Bundle result = new Bundle();
                    result.putParcelableArrayList("com.jaldevel.drive.EXTRA_GET_SHARE_FILE_LIST_BY_ROOT",
                            list);
                    resultReceiver.send(1, result);
                } else {
                    resultReceiver.send(2, Bundle.EMPTY);
                }
            }

        } catch (RemoteException e) {
            ServiceHelper.handleRemoteException(e, resultReceiver);
        } catch (IOException e) {
            ServiceHelper.handleIOException(e, resultReceiver);
        }
    }
}
