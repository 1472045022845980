/*
 * Maps an incoming service action to the share job that handles it and hands that job to the
 * scheduler. Share creation and the root-plus-file-share-id listing go through submitJob, and the
 * other known actions go through addJob. Empty or unknown actions schedule nothing. isChainAction
 * marks four actions as chain actions for the base dispatcher: chain info, share list, root
 * listing and extraction check.
 */
package com.cyviren.compass.sharelink.service;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.jaldevel.drive.base.service.BaseActionDispatcher;
import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl;

public class ShareActionDispatcher extends BaseActionDispatcher {
    public ShareActionDispatcher(final TaskSchedulerImpl scheduler) {
        super(scheduler);
    }

    @Override
    protected void dispatchAction(final Intent intent, final String userToken, final String userSecret,
                                  final String action, final ResultReceiver receiver,
                                  final Context context) {
        // Rejecting null here matters because a switch on a null String throws
        // NullPointerException.
        if (TextUtils.isEmpty(action)) {
            return;
        }
        String actionMessage = "action :" + action;

        // Every job gets the same intent, receiver, credentials and context; which extras it reads
        // is up to the job.
        switch (action) {
            case "com.jaldevel.drive.ACTION_SHARE":
                scheduler.submitJob(new CreateShareJob(context, intent, receiver, userToken, userSecret));
                break;
            case "com.jaldevel.drive.ACTION_GET_SHARE_LIST_BY_ROOT_AND_FILESHAREID":
                scheduler.submitJob(new GetShareListByRootPathAndFileShareIdJob(context, intent, receiver, userToken, userSecret));
                break;
            case "com.jaldevel.drive.ACTION_GET_SHARE_LIST":
                scheduler.addJob(new GetShareFileListJob(context, intent, receiver, userToken, userSecret));
                break;
            case "com.jaldevel.drive.ACTION_GET_CHAIN_SHARE_INFO":
                scheduler.addJob(new GetChainShareInfoJob(context, intent, receiver, userToken, userSecret));
                break;
            case "com.jaldevel.drive.ACTION_VERIFY_CHAIN_EXTRACTION":
                scheduler.addJob(new ChainVerifyJob(context, intent, receiver, userToken, userSecret));
                break;
            case "com.jaldevel.drive.ACTION_GET_USERINFO":
                scheduler.addJob(new GetUserInfoJob(context, intent, receiver, userToken, userSecret));
                break;
            case "com.jaldevel.drive.ACTION_GET_CAPTCHA":
                scheduler.addJob(new GetCaptchaJob(context, intent, receiver, userToken, userSecret));
                break;
            // An unrecognised action schedules no job and sends nothing to the receiver.
            default:
                break;
        }
    }

    /**
     * Share creation, user info and captcha are not chain actions, since only the four listed
     * actions return true.
     */
    @Override
    protected boolean isChainAction(String action) {
        return "com.jaldevel.drive.ACTION_GET_CHAIN_SHARE_INFO".equals(action)
                || "com.jaldevel.drive.ACTION_GET_SHARE_LIST".equals(action)
                || "com.jaldevel.drive.ACTION_GET_SHARE_LIST_BY_ROOT_AND_FILESHAREID".equals(action)
                || "com.jaldevel.drive.ACTION_VERIFY_CHAIN_EXTRACTION".equals(action);
    }
}
