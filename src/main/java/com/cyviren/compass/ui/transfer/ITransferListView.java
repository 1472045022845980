/*
 * Transfer list view callbacks: reload, selection count changes, and start-all and pause-all
 * clicks.
 */
package com.cyviren.compass.ui.transfer;

import com.cyviren.compass.ui.view.IView;

public interface ITransferListView extends IView {

    void onReloadBtnClick();

    void onSelectCountChange(int count);

    void onStartAllBtnClick();

    void onPauseAllBtnClick();
}
