/*
 * Shows a share dialog fragment for a share option, records the period and secret choices the user
 * makes in it, and passes a chosen channel to handleShareFile before closing the dialog. The entry
 * points share, startShare, show, start and onShareCancelled all reach onShareResult through
 * showShareDialogForLink, which drops any showing fragment and builds a new one with its
 * listeners. The controller keeps the share fragment, the loading dialog and the first-share
 * notice dialog in fields, and the dismiss paths null them so later calls build new ones.
 */
package com.cyviren.compass.sharelink.ui.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.valnetec.drive.R;
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;
import com.cyviren.compass.ActivityLifecycleManager;
import com.cyviren.compass.base.utils.MessageDispatcher;
import com.cyviren.compass.sharelink.ui.ShareDialogFragment;
import com.cyviren.compass.statistics.StatisticsReporter;
import com.cyviren.compass.ui.share.OnBaseShareListener;
import com.cyviren.compass.ui.share.ShareOption;
import com.cyviren.compass.ui.widget.BasePopupMenu;
import com.cyviren.compass.ui.widget.LoadingDialog;
import com.cyviren.compass.util.NightModeUtils;

public class ShareDialogController
implements BasePopupMenu.IPopupwindowItemClickListener,
LoadingDialog.DialogOnBackKeyDownListener,
OnBaseShareListener {
    /**
     * Nulled by the notice dialog's dismiss listener, so showFirstShareNotice only reuses it while
     * it is still open.
     */
    public Dialog noticeDialog;
    /**
     * Stays -1 unless the constructor or setShareType sets it. Only value 24 turns on the period
     * label click report, and it is handed to handleShareFile for every channel except 12.
     */
    public int shareType = -1;
    public boolean autoDismiss = true;
    public ShareDialogFragment shareDialogFragment;
    protected final Activity activity;
    protected final Handler handler;
    protected Dialog loadingDialog;
    protected ShareOption shareOption;
    /**
     * Used as handleShareFile's second argument only for channel 12.
     */
    protected int fromWhere = 0;
    /**
     * Set from the fragment's period item listener.
     */
    protected int period = 0;
    protected boolean secretEnabled = false;

    /**
     * shareOption must not be null, because share() reads its link and onShareResult hands it to
     * the fragment factory.
     */
    protected ShareDialogController(Activity activity, @NonNull ShareOption shareOption, Handler handler, int shareType) {
        this.activity = activity;
        this.shareOption = shareOption;
        this.handler = handler;
        this.shareType = shareType;
    }

    @Override
    public void onShareResult(String id, int errno) {
        // Does nothing while the activity is null or finishing.
        if (this.activity != null && !this.activity.isFinishing()) {
            // A showing fragment is dismissed and dropped, so a fresh one gets built below. A held
            // fragment that is not showing is kept, and it is shown again with its old listeners.
            if (this.isShareDialogShowing()) {
                this.shareDialogFragment.dismiss();
                this.shareDialogFragment = null;
            }
            if (this.shareDialogFragment == null) {
                this.shareDialogFragment = ShareDialogFragment.newInstance(this.shareOption);
                this.shareDialogFragment.setOnChannelClickListener(integer -> {
                    this.onChannelSelected(integer.intValue());
                    // Sent after onChannelSelected returns. For any channel other than -1, the
                    // fragment has already been dismissed by then.
                    MessageDispatcher.INSTANCE.dispatch(2002);
                    return null;
                });
                this.shareDialogFragment.setOnPeriodItemClickListener(integer -> {
                    this.period = integer.intValue();
                    return null;
                });
                this.shareDialogFragment.setOnSecretChangeListener(status -> {
                    this.secretEnabled = status;
                    return null;
                });
                this.shareDialogFragment.setOnPeriodLabelViewClickListener(() -> {
                    if (this.shareType == 24) {
                        StatisticsReporter.reportClickEvent("share_tab_share_setting");
                    }
                    return null;
                });
            }
            // For an Activity that is not a FragmentActivity, the fragment is built but never
            // shown. The show event below is reported in both cases.
            if (this.activity instanceof FragmentActivity) {
                // showNow commits the fragment transaction at once instead of queuing it.
                this.shareDialogFragment.showNow(((FragmentActivity)this.activity).getSupportFragmentManager(), "shareDialog");
            }
            StatisticsReporter.reportShowEvent("share_dialog_show");
        }
    }

    @Override
    public void onShareCancelled() {
        // A cancelled share reopens the share dialog.
        this.showShareDialogForLink(null);
    }

    /** Starts the share: opens the share dialog with its channels for the option. */
    public void share() {
        showShareDialogForLink(shareOption.shareLink);
    }

    public void startShare() {
        share();
    }

    /** Starts the share from a view (may be null) in the given screen orientation. */
    public void startShare(View anchor, int orientation) {
        share();
    }

    /**
     * Like the other entry points, this only calls share(). The anchor and orientation do not
     * change what is shown.
     */
    public void show(View anchor, int orientation) {
        share();
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void start() {
        share();
    }

    public void setFromWhere(int fromWhere) {
        this.fromWhere = fromWhere;
    }

    /**
     * Nulling the field makes the next onShareResult build a new fragment.
     */
    public void dismissShareDialog() {
        if (this.shareDialogFragment != null) {
            this.shareDialogFragment.dismiss();
            this.shareDialogFragment = null;
        }
    }

    protected void dismissLoadingDialog() {
        // The field is nulled even when the dialog was not showing, so a second call does nothing
        // more.
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
        this.loadingDialog = null;
    }

    /** Back on the loading dialog closes it. */
    @Override
    public void onBackKeyDownListener() {
        dismissLoadingDialog();
    }

    public void handleShareFile(int shareTo, int fromWhere) {
        String msg = "handleShareFile shareTo:" + shareTo + " ,fromWhere:" + fromWhere;
    }

    /**
     * True only when a fragment is held and that fragment reports itself as showing.
     */
    public boolean isShareDialogShowing() {
        return this.shareDialogFragment != null && this.shareDialogFragment.isShowing();
    }

    public void onChannelSelected(int shareTo) {
        // -1 is ignored, and the dialog stays open.
        if (shareTo == -1) {
            return;
        }
        // Channel 12 sends fromWhere and reports an email entrance click. Any other channel sends
        // shareType, so shareTo 5 with shareType 24 calls handleShareFile(5, 24). Either way, the
        // dialog closes afterwards.
        if (shareTo == 12) {
            this.handleShareFile(12, this.fromWhere);
            StatisticsReporter.reportClickEvent("click_share_email_entrance");
        } else {
            this.handleShareFile(shareTo, this.shareType);
        }
        this.dismissShareDialog();
    }

    protected void showLoadingDialog(String title, String message) {
        // The loading dialog opens only when this activity is on top and not finishing. Otherwise
        // the field keeps its earlier value. Passing this makes back key presses reach
        // onBackKeyDownListener.
        if (this.activity == ActivityLifecycleManager.getTopActivity() && !this.activity.isFinishing()) {
            this.loadingDialog = LoadingDialog.show(this.activity, message, this);
        }
    }

    public void showShareDialogForLink(String shareLink) {
        // Passes errno 1 to onShareResult.
        this.onShareResult(shareLink, 1);
    }

    @Override
    public void onPopupwindowItemClicked(View view, long itemId, int p1, int fromWhere) {
        // The third argument goes straight to handleShareFile as the channel. It skips
        // onChannelSelected's -1 and 12 handling, and the share dialog is not dismissed.
        this.handleShareFile(p1, fromWhere);
    }

    /**
     * The dialog and its texts are built when no dialog is held. Each dismissal drops the held
     * dialog, so a later call shows its own link and password.
     */
    void showFirstShareNotice(final String linkCompleteUrl, final String sharePassword) {
        // Nothing is shown for a missing or finishing activity.
        if (this.activity == null || this.activity.isFinishing()) {
            return;
        }
        if (this.noticeDialog == null) {
            this.noticeDialog = new Dialog(this.activity, R.style.ModerDialogTheme);
            View contentView = LayoutInflater.from(this.activity).inflate(R.layout.dialog_first_share_notice_layout, null);
            contentView.setOnClickListener(new View.OnClickListener(){

                public void onClick(View v) {
                    if (ShareDialogController.this.noticeDialog != null && ShareDialogController.this.noticeDialog.isShowing()) {
                        // The flag is stored only when the dialog is closed by a tap while it is
                        // showing. The dismiss listener does not store it, so back or outside dismissal
                        // leaves it unset.
                        ConfigManager3.getInstance().putBoolean("not_first_share_link", true);
                        ShareDialogController.this.noticeDialog.dismiss();
                    }
                }
            });
            final TextView linkView = (TextView)contentView.findViewById(R.id.first_share_notice_link_text);
            final TextView passwordView = (TextView)contentView.findViewById(R.id.first_share_notice_password_text);
            linkView.setText(linkCompleteUrl);
            // A null or empty password hides the password line instead of showing an empty one.
            if (TextUtils.isEmpty(sharePassword)) {
                passwordView.setVisibility(View.GONE);
            } else {
                passwordView.setVisibility(View.VISIBLE);
                // The password is formatted into a string resource.
                passwordView.setText(this.activity.getString(2132279767, new Object[]{sharePassword}));
            }
            if (!TextUtils.isEmpty(linkCompleteUrl)) {
                if (!TextUtils.isEmpty(sharePassword)) {
                }
            }
            Button button = (Button)contentView.findViewById(R.id.first_share_notice_button);
            button.setOnClickListener(new View.OnClickListener(){

                public void onClick(View v) {
                    if (ShareDialogController.this.noticeDialog != null && ShareDialogController.this.noticeDialog.isShowing()) {
                        // Same flag and dismissal as a tap on the content view.
                        ConfigManager3.getInstance().putBoolean("not_first_share_link", true);
                        ShareDialogController.this.noticeDialog.dismiss();
                    }
                }
            });
            this.noticeDialog.setContentView(contentView);
            this.noticeDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

                public void onDismiss(DialogInterface dialog) {
                    // The identity check stops the dismissal of an older dialog from clearing a
                    // newer one held in the field.
                    if (ShareDialogController.this.noticeDialog == dialog) {
                        ShareDialogController.this.noticeDialog = null;
                    }
                }
            });
        }
        // Called on every invocation, including when the held dialog is reused.
        this.noticeDialog.show();
        // Converts 12 dp to pixels for all four corners, and applies the foreground after the
        // dialog is shown.
        float cornerRadius = DeviceInfoUtils.dip2px(this.activity, 12.0f);
        NightModeUtils.applyNightModeDialogForeground(this.noticeDialog, cornerRadius, cornerRadius, cornerRadius, cornerRadius);
    }

}
