/*
 * Decides which limit dialog to show after a save attempt is refused. A save strategy created in
 * the constructor gets the first chance at each status; only when it declines is the status
 * classified, and one of two confirm-only dialogs appears. isKnownCode separately checks a status
 * against the seven codes registered at construction.
 */
package com.cyviren.compass.ui;

import com.valnetec.drive.R;
import com.cyviren.compass.BaseActivity;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;
import com.cyviren.compass.ui.manager.DialogBuilder;
import com.cyviren.compass.ui.manager.DialogCtrListener;
import com.cyviren.compass.vip.scene2.FileTransSaveStrategyImpl;
import com.cyviren.compass.vip.strategy.i.IFileTransSaveStrategy;

import java.util.ArrayList;
import java.util.List;

public class FileSaveLimitHelper {
    private IFileTransSaveStrategy saveStrategy;
    private int statusCode120 =120;
    private int statusCode17 =17;
    private int statusCode130 =130;
    private int statusCodeMinus33 =-33;
    private int statusCodeMinus32 =-32;
    private int statusCodeMinus10 =-10;
    private int statusCode36009 =36009;
    /**
     * Filled once in the constructor from the status fields above and read only by isKnownCode.
     */
    private final List<Integer> codes = new ArrayList<>();


    public FileSaveLimitHelper() {
        codes.add(statusCode120);
        codes.add(statusCode17);
        codes.add(statusCode130);
        codes.add(statusCodeMinus33);
        codes.add(statusCodeMinus32);
        codes.add(statusCodeMinus10);
        codes.add(statusCode36009);
        saveStrategy = new FileTransSaveStrategyImpl();
    }

    private void showDialog(String title, String msg, BaseActivity activity) {
        DialogBuilder builder = new DialogBuilder();
        builder.show(activity,title,msg,activity.getString(R.string.confirm));
        // Both callbacks are empty, so the buttons start no further action here.
        builder.setListener(new DialogCtrListener() {
            @Override
            public void onOkBtnClick() {

            }

            @Override
            public void onCancelBtnClick() {

            }
        });
        builder.setCancelable(false);
    }

    /**
     * Returns 5 for -32, -10 or 36009 and -1 for everything else, including registered codes such
     * as 120. This means onSaveResult takes one of its two branches for every status.
     */
    public int classifyStatus(int statusCode){
        if (statusCode==statusCodeMinus32
                || statusCode==statusCodeMinus10
                || statusCode==statusCode36009)
            return 5;
        return -1;
    }

    public boolean isKnownCode(int statusCode){
        return codes.contains(statusCode);
    }

    public void onSaveResult(int status, BaseActivity activity) {
        if(saveStrategy != null){
            // A true return means the strategy handled the status itself, so no dialog is shown.
            if (saveStrategy.trySave(status,0, activity,null)) {
                return;
            }
        }
        int type=classifyStatus(status);
        // For example, status 120 gives -1: the transship limit dialog is shown with "500" filled
        // into its message, and an event is counted. Status -10 gives 5 and shows the document
        // limit dialog without a count.
        if (type==-1) {
            showDialog(activity.getString(R.string.save_transship_limit_dialog_title),
                    activity.getString(R.string.save_transship_limit_dialog_msg,
                            "500"), activity);
            StatisticsLogForMutilFields.getInstance().updateEventCount("save_file_over_max_limit_dialog_show");
        } else if (type==5) {
            showDialog(activity.getString(R.string.save_file_to_doc_limit_dialog_title),
                    activity.getString(R.string.save_file_to_doc_limit_dialog_msg), activity);
        }
    }
}
