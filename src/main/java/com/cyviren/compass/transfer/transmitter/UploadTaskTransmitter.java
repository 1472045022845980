/*
 * Base for upload transmitters that also receive P2P library callbacks. The constructor sets up a
 * file log and a database log that share one task id, and initializes a P2P manager.
 * applyCredentials builds a signed cookie and sets it, with the user id, on P2P.getInstance().
 * Subclasses supply the upload steps by overriding prepareUpload and finishUpload.
 */
package com.cyviren.compass.transfer.transmitter;

import android.content.ContentResolver;
import android.text.TextUtils;

import com.telravo.library.CallbackInterface;
import com.telravo.library.ErrorCode;
import com.telravo.library.Key;
import com.telravo.library.P2P;
import com.telravo.library.P2pTaskInfo;
import com.jaldevel.drive.base.network.StokenManager;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.log.transfer.DownloadLog;
import com.cyviren.compass.log.transfer.FileDownloadLog;
import com.cyviren.compass.log.transfer.TransferLog;
import com.cyviren.compass.transfer.transmitter.throwable.Retry;
import com.cyviren.compass.transfer.transmitter.throwable.StopRequestException;
import com.cyviren.compass.transfer.P2PManager;

public abstract class UploadTaskTransmitter extends BaseTransmitter implements CallbackInterface {
    protected final ContentResolver contentResolver;
    protected final String ndusCookie;
    protected final String userId;

    public UploadTaskTransmitter(int taskId, TransferConfig transmitConfig, String ndusCookie,
                                 String userId, ContentResolver contentResolver) {
        super(taskId, transmitConfig);
        this.ndusCookie = ndusCookie;
        this.userId = userId;
        this.contentResolver = contentResolver;
        transferLog = new FileDownloadLog(userId);
        transferLog.setUploadType(TransferLog.LogUploadType.FILE);
        // The id is the access token, an underscore and the current time in milliseconds;
        // transferLogDb copies it below, so both logs carry the same id.
        transferLog.setTaskId(Account.INSTANCE.getAccessToken() + "_" + System.currentTimeMillis());
        // The calculator is attached to each log only when the config provides one.
        if (transmitConfig.getTransferCalculator() != null) {
            transferLog.setCalculable(transmitConfig.getTransferCalculator());
        }
        transferLog.setSdkDownload(true);
        transferLogDb = new DownloadLog(userId);
        transferLogDb.setUploadType(TransferLog.LogUploadType.FILE);
        transferLogDb.setTaskId(transferLog.getTaskId());
        if (transmitConfig.getTransferCalculator() != null) {
            transferLogDb.setCalculable(transmitConfig.getTransferCalculator());
        }
        // 初始化p2p模块
        P2PManager p2PManager = new P2PManager();
        p2PManager.init();
        p2PManager.setContext(BaseApplication.getInstance2());
    }

    protected void applyCredentials() {
        // The cookie starts as ndus=<cookie>; StokenManager then appends its token and signs the
        // result.
        String cookieBase = "ndus=" + this.ndusCookie;


        StokenManager stokenManager = new StokenManager(this.ndusCookie);
        cookieBase = stokenManager.appendToken(cookieBase);
        String signedCookie = stokenManager.signCookie(cookieBase);

        if (!TextUtils.isEmpty("jaldevel")) {
            signedCookie = signedCookie + ";STOKEN=" + "jaldevel";
        }


        // These values go to P2P.getInstance() rather than to this transmitter, so a later call
        // from another transmitter replaces them.
        P2P.getInstance().setParameter(Key.USER_ID, this.userId);
        P2P.getInstance().setParameter(Key.USER_COOKIE, signedCookie);
    }

    @Override
    public void pause() {
        super.pause();
    }

    /**
     * The P2P callbacks from here on all do nothing in this class.
     */
    @Override
    public void onP2pTaskInfo(String taskId, P2pTaskInfo priority, ErrorCode error) {

    }

    @Override
    public void onP2pDelete(String taskId, ErrorCode error) {

    }

    @Override
    public void onP2pDeleteTaskAndFiles(String taskId, ErrorCode error) {

    }

    @Override
    public void onP2pStart(String taskId, ErrorCode error) {

    }

    @Override
    public void onP2pStop(String taskId, ErrorCode error) {

    }

    @Override
    public void onP2pPause(String taskId, ErrorCode error) {

    }

    @Override
    public void onGetParameter(ErrorCode error, Key key, String taskId) {

    }

    @Override
    public void onP2pCreate(String taskId, ErrorCode error) {

    }

    @Override
    protected void handleRetry(Retry retry) throws StopRequestException {

    }

    protected void prepareUpload() {
        // Throws unless a subclass overrides it; the same holds for finishUpload.
        throw new AbstractMethodError();
    }

    protected void finishUpload(UploadResult result) {
        throw new AbstractMethodError();
    }
}
