package com.cyviren.compass.ui.share;

import android.content.Context;
import android.os.ResultReceiver;
import android.view.View;

import java.util.ArrayList;

/**
 * 分享文件：分享文件
 */
public interface IFileShareController extends OnBaseShareListener {
    /**
     * 设置来源
     * @param from 来源
     */
    void setFromWhere(int from);

    /**
     * 分享文件：分享文件
     *
     * @param activity     当前上下文
     * @param receiver     接收回调
     * @param remotePathes 分享文件的路径
     */
    void shareFiles(Context activity, ResultReceiver receiver, ArrayList<String> remotePathes);

    /** Starts the share: opens the share dialog with its channels. */
    void share();

    void startShare();

    /** Starts the share from a view (may be null) in the given screen orientation. */
    void startShare(View anchor, int orientation);

    void start();

    /**
     * Opens the share dialog from a player screen in the given orientation; the dialog follows
     * the screen, so the orientation needs no handling here.
     */
    default void showShareDialog(String from, int orientation) {
        start();
    }
}
