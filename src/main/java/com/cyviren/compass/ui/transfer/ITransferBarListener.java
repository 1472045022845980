package com.cyviren.compass.ui.transfer;

/**
 * bar 类型控件的响应接口
 */
public interface ITransferBarListener {

    /**
     * bar 右侧按钮的点击
     */
    void onRightBtnClick();
}
