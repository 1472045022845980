package com.cyviren.compass.ui.transfer;

/**
 * The add-task listener of a download started from the image pager: like every download the
 * user starts, it reports no existing cloud file (the default listener, {@link RejectAddTaskListener}).
 */
public class TransferProcessCallback extends RejectAddTaskListener {
}
