/*
 * Holds the share parameters given to its constructor, and fills in the file's title, download
 * link, path, size and md5 from an ACTION_FILE_PROPERTY local broadcast. openMediaPlayer then
 * opens the player with both sets of values and finishes the activity. registerFileReceiver has to
 * run before the broadcast arrives; until then the broadcast fields stay null and size stays 0.
 * unregisterFileReceiver removes the same receiver instance, and showSuccessDelayed tells the view
 * of success after a fixed delay.
 */
package com.cyviren.compass.sharelink.ui.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cyviren.compass.crash.GaeaExceptionCatcher;
import com.cyviren.compass.sharelink.ui.presenter.view.IDelayPlayerViedeoView;
import com.cyviren.compass.statistics.BroadcastStat;

import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext;

public class DelayPlayerPresenter {
    private IDelayPlayerViedeoView view;
    private String shareUrl;
    private String shareKey;
    private String shareCode;
    private String sign;
    private String extraInfo;
    private String title;
    /**
     * The fields from here to md5 are set only by fileReceiver.
     */
    private String dlink;
    private String path;
    private long size;
    private String md5;
    /**
     * Any Throwable thrown while handling a broadcast is caught and handed to GaeaExceptionCatcher
     * instead of leaving onReceive.
     */
    private BroadcastReceiver fileReceiver = new BroadcastReceiver(){

        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                // Every received action is reported before the action check.
                BroadcastStat.reportReceive(action);
                String msg = "action:" + action;
                if ("ACTION_FILE_PROPERTY".equals(action)) {
                    DelayPlayerPresenter.this.title = intent.getStringExtra("KEY_FILE_PROPERTY_TITLE");
                    DelayPlayerPresenter.this.dlink = intent.getStringExtra("KEY_FILE_PROPERTY_DLINK");
                    DelayPlayerPresenter.this.path = intent.getStringExtra("KEY_FILE_PROPERTY_PATH");
                    // A missing size becomes 0.
                    DelayPlayerPresenter.this.size = intent.getLongExtra("KEY_FILE_PROPERTY_SIZE", 0L);
                    DelayPlayerPresenter.this.md5 = intent.getStringExtra("KEY_FILE_PROPERTY_MD5");
                    // The view receives title, link, path and size. md5 is kept only for the
                    // player.
                    DelayPlayerPresenter.this.view.setFileProperty(DelayPlayerPresenter.this.title, DelayPlayerPresenter.this.dlink, DelayPlayerPresenter.this.path, DelayPlayerPresenter.this.size);
                }
                return;
            }
            catch (Throwable throwable) {
                GaeaExceptionCatcher.handler(throwable);
                return;
            }
        }
    };

    public DelayPlayerPresenter(IDelayPlayerViedeoView view, String shareUrl, String shareKey, String shareCode, String sign, String extraInfo) {
        this.view = view;
        this.shareUrl = shareUrl;
        this.shareKey = shareKey;
        this.shareCode = shareCode;
        this.sign = sign;
        this.extraInfo = extraInfo;
    }

    public void showSuccessDelayed() {
        // The Handler uses the calling thread's looper, so showSuccess runs there 3500 ms after
        // this call.
        new Handler().postDelayed(new Runnable(){

            @Override
            public void run() {
                DelayPlayerPresenter.this.view.showSuccess();
            }
        }, 3500L);
    }

    public void registerFileReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_FILE_PROPERTY");
        // Uses the LocalBroadcastManager for the view's context, which is the one
        // unregisterFileReceiver also uses.
        LocalBroadcastManager.getInstance(this.view.getContext()).registerReceiver(this.fileReceiver, intentFilter);
    }

    public void openMediaPlayer() {
        // path is the URI-encoded value from the broadcast, and the share values come from the
        // constructor.
        DriveContext.openWapMedia(this.view.getActivity(), this.path, this.dlink, this.shareUrl, this.shareKey, this.title, this.extraInfo, this.shareCode, this.size, this.sign, this.md5);
        // The activity is finished right after the player is opened.
        this.view.getActivity().finish();
    }

    public void unregisterFileReceiver() {
        LocalBroadcastManager.getInstance(this.view.getContext()).unregisterReceiver(this.fileReceiver);
    }

}
