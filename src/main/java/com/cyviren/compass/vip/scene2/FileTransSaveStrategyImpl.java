/*
 * Maps a request code to one of two VIP guide screens, but only while
 * VipInfoManager.isVipDisabled() is true. Codes in receiverCodes open the no-space guide and pass
 * along the caller's ResultReceiver. Codes in guideCodes open the transfer-limit guide. trySave
 * returns true as soon as a code matches, even when a null context means no guide opens.
 */
package com.cyviren.compass.vip.scene2;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.cyviren.compass.vip.VipInfoManager;
import com.cyviren.compass.vip.strategy.i.IFileTransSaveStrategy;
import com.cyviren.compass.vip.ui.BusinessGuideActivity;

import kotlin.collections.ArraysKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FileTransSaveStrategyImpl implements IFileTransSaveStrategy {

    @NotNull
    private final Integer[] guideCodes = new Integer[]{17, -33, 130, 120};
    @NotNull
    private final Integer[] receiverCodes = new Integer[]{-32, -10, 36009};

    @Override
    public boolean trySave(int requestCode, int limitNum, @Nullable Context context, @Nullable ResultReceiver receiver) {
        if (!VipInfoManager.isVipDisabled()) {
            return false;
        }

        // receiverCodes is checked first, so a code placed in both arrays would take the receiver
        // path.
        if (ArraysKt.indexOf(receiverCodes, requestCode) >= 0) {
            launchGuideAction(context, receiver);
            return true;
        }

        if (ArraysKt.indexOf(guideCodes, requestCode) >= 0) {
            showTransferLimitGuide(context, limitNum);
            return true;
        }

        return false;
    }

    private final void showTransferLimitGuide(Context context, int limitNum) {
        // A VIP gets guide 10004 with no extras. Anyone else gets 10003 with limitNum under
        // "transfer_limit_num".
        if (VipInfoManager.isVip()) {
            BusinessGuideActivity.launchGuide(context, 10004);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("transfer_limit_num", limitNum);

        BusinessGuideActivity.launchGuide(context, 10003, bundle);
    }

    private final void launchGuideAction(Context context, ResultReceiver receiver) {
        if (context == null) {
            return;
        }
        new NoSpaceGuideStrategy(10013, 10017).showVipGuide(context, receiver);
    }

    /**
     * Checks the same array as trySave but ignores isVipDisabled, so it can return true when
     * trySave would return false.
     */
    public final boolean isReceiverCode(int requestCode) {
        return ArraysKt.contains(receiverCodes, requestCode);
    }
}
