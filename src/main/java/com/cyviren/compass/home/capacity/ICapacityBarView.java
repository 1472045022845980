/*
 * Display side of the capacity bar, through which the presenter shows or hides the storage text.
 */
package com.cyviren.compass.home.capacity;

import com.cyviren.compass.ui.view.IBaseView;

public interface ICapacityBarView extends IBaseView {
    /**
     * 显示容量文字
     */
    void showTotalStorageText(String text);

    /**
     * 隐藏容量
     */
    void hideTotalStorage();
}
