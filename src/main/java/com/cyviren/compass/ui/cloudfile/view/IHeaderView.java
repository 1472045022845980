/*
 * A base view that can add and remove header views, which must not be null.
 */
package com.cyviren.compass.ui.cloudfile.view;

import android.view.View;

import androidx.annotation.NonNull;

import com.cyviren.compass.ui.view.IBaseView;

public interface IHeaderView extends IBaseView {
    void removeHeaderView(@NonNull View view);
    void addHeaderView(@NonNull View view);
}
