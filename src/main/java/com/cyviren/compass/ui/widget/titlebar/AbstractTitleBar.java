/*
 * Base for a title bar that has a normal layout built by a subclass and an edit-mode bar laid into
 * the same root group. The constructor keeps the activity weakly and keeps the root view. It then
 * runs initViews so the subclass binds its views, and only after that builds the EditModeLayout
 * inside getRootViewGroup, so initViews has to set that group first. enterEditMode and
 * exitEditMode flip one flag, show or hide the edit bar and tell an optional EditModeListener;
 * release drops the references.
 */
package com.cyviren.compass.ui.widget.titlebar;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

/**
 * 可复用的标题栏
 * 功能：返回按钮(左键),右键按钮,中间标题,编辑模式
 * 分为两种模式：编辑模式和非编辑模式，根据操作进行切换
 * 如果需要实现一个标题栏继承这个抽象类
 * <p>
 * 还提供一个搜索标题栏的实现版本：{@link SearchTitleBar}
 *
 */
public abstract class AbstractTitleBar {
    protected boolean editMode;

    protected EditModeLayout editModeLayout;

    /**
     * Weak so the bar does not keep the activity alive; findViewById and setSelectedCount check
     * get() for null before using it.
     */
    protected WeakReference<Activity> activityRef;
    /**
     * Null when the bar was built with only an activity, in which case lookups go through the
     * activity.
     */
    protected View rootView;
    private EditModeListener editModeListener;

    public AbstractTitleBar(Activity activity, View root) {
        activityRef = new WeakReference<>(activity);
        this.rootView = root;
        // Runs inside the superclass constructor, so a subclass field with an initializer would be
        // assigned again after initViews returns and overwrite what initViews stored there.
        initViews();
        initEditModeLayout(activity);
    }

    public void release() {
        activityRef.clear();
        editModeLayout = null;
        clearViews();
    }

    protected abstract void clearViews();

    protected abstract ViewGroup getRootViewGroup();

    protected View findViewById(int id) {
        if (rootView != null) {
            return rootView.findViewById(id);
        }
        Activity activity = activityRef.get();
        if (activity != null) {
            return activity.findViewById(id);
        }
        return null;
    }

    protected abstract void initViews();

    protected void initEditModeLayout(Activity activity) {
        ViewGroup rootContainer = getRootViewGroup();
        editModeLayout = new EditModeLayout(
                activity, rootContainer);
    }


    public boolean isEditMode() {
        return editMode;
    }

    public void setEditModeListener(EditModeListener editModeListener) {
        this.editModeListener = editModeListener;
    }

    public void setEditBackgroundColor(int colorResID) {
        editModeLayout.setBackgroundColor(colorResID);
    }

    public void setEditTextColor(int colorResID) {
        editModeLayout.setTitleTextColor(colorResID);
    }

    /**
     * 编辑模式下是否显示全选或者取消全选
     * @param visible 可见性
     */
    public void setEditRightButtonVisible(boolean visible) {
        editModeLayout.setRightButtonVisible(visible);
    }

    public void setSelectedModeListener(ITitleBarSelectedModeListener listener) {
        if (editModeLayout != null) {
            editModeLayout.setSelectedModeListener(listener);
        }
    }

    /**
     * 标题文字重置
     * @param selectCount    选中的数据项数
     * @param selectAllCount 要选中的数据项数
     */
    public void setSelectedCount(int selectCount, int selectAllCount) {
        // Returns without changes once the activity is gone or release has run.
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        // The count fills the format string that becomes the edit bar's title.
        String label = activity.getResources().getString(2132282252, Integer.valueOf(selectCount));
        editModeLayout.setTitle(label);
        // Equal counts, e.g. 4 of 4, pick the first text; any other pair, e.g. 1 of 4, picks the
        // second, which is also the text the edit bar starts with.
        int resourceId = selectCount == selectAllCount ? 2132280073 : 2132282228;
        editModeLayout.setRightButtonText(resourceId);
    }

    public synchronized void enterEditMode() {
        // Repeated calls return here, so the edit bar animates in and the listener hears of it
        // once per entry.
        if (editMode) {
            return;
        }
        editMode = true;
        editModeLayout.show(new EditModeLayout.EditModeLayoutVisibleListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {

            }
        });
        if (editModeListener != null) {
            editModeListener.onEditModeEntered();
        }
    }

    public synchronized void exitEditMode() {
        if (!editMode) {
            return;
        }
        editMode = false;
        // The root is made visible here, so leaving edit mode also undoes an earlier
        // setTitleBarRootVisible(false) in GeneralTitleBar.
        if (getRootViewGroup() != null) {
            getRootViewGroup().setVisibility(View.VISIBLE);
        }
        if (editModeLayout != null) {
            editModeLayout.hide();
        }

        if (editModeListener != null) {
            editModeListener.onEditModeExited();
        }
    }

    /**
     * Does nothing here; GeneralTitleBar overrides it to set its root's background.
     */
    public void setBackgroundRes(int resId) {

    }

    public interface EditModeListener {

        void onEditModeEntered();

        void onEditModeExited();
    }
}
