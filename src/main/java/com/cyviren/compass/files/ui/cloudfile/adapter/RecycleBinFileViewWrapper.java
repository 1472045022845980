/*
 * Adapts an ISimpleRecycleBinFileView to the fuller IRecycleBinFileView by passing some calls
 * through to the wrapped view and ignoring the rest. The activity, the delete and restore results
 * and the restoring dialog go to the wrapped view; the two progress dialogs, the clear-bin result
 * and the file-list result do nothing.
 */
package com.cyviren.compass.files.ui.cloudfile.adapter;

import android.app.Activity;

import com.cyviren.compass.files.ui.cloudfile.view.IRecycleBinFileView;
import com.cyviren.compass.ui.cloudfile.view.ISimpleRecycleBinFileView;

public class RecycleBinFileViewWrapper implements IRecycleBinFileView {
    /**
     * Must not be null, since every forwarding method calls it without a check.
     */
    private ISimpleRecycleBinFileView wrappedView;

    public RecycleBinFileViewWrapper(ISimpleRecycleBinFileView aWrappedView) {
        this.wrappedView = aWrappedView;
    }

    @Override
    public Activity getActivity() {
        return wrappedView.getActivity();
    }

    @Override
    public void showDeleteProgressDialog() {

    }

    @Override
    public void showRestoreProgressDialog() {

    }

    @Override
    public void onDeleteFilesFinished(int errorCode) {
        wrappedView.onDeleteFilesFinished(errorCode);
    }

    @Override
    public void onRestoreFinished(int errorCode) {
        wrappedView.onRestoreFinished(errorCode);
    }

    @Override
    public void onClearBinFinished(int errorCode) {

    }

    @Override
    public void showRestoringDialog() {
        wrappedView.showRestoringDialog();
    }

    @Override
    public void onGetFilesFinished(int errorCode, int count) {

    }


}
