package com.jaldevel.drive.sharelink.ui.presenter.view;

/**
 * 分享转网盘转存
 */

public interface Wap2NetdiskConstant {
}
