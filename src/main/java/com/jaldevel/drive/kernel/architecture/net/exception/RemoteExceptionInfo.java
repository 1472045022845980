package com.jaldevel.drive.kernel.architecture.net.exception;

import android.os.Parcelable;

/**
 * 用于装载额外错误信息
 */
public interface RemoteExceptionInfo extends Parcelable {
}
