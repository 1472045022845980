/*
 * View side of the capacity bar: it shows the storage text or hides it.
 */
package com.jaldevel.drive.home.capacity;

import com.jaldevel.drive.ui.view.IBaseView;

public interface ICapacityBarView extends IBaseView {
    void showTotalStorageText(String totalStorageText);

    void hideTotalStorage();
}
