/*
 * An auto-complete text field that, unless the first boolean of the SearchBox styleable turns it
 * off, shows a delete icon at its right edge. Touches inside a band around that icon count as
 * delete presses. After the parent class's doDelete runs, an optional listener is told that the
 * input was cleared. setLeftIcon switches the level of the left compound drawable.
 */
package com.cyviren.compass.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.valnetec.drive.R;

/**
 * 搜索框，构造出来后默认包含删除键，
 * 如果不需要删除键，在使用setIcon接口将其去除。
 */

public final class SearchBox extends AutoCompleteTextWithDeleteButton {

    public SearchBox(final Context context) {

        this(context, null);

    }

    public SearchBox(final Context context, final AttributeSet attrs) {

        this(context, attrs, R.attr.searchEditTextStyle);
    }

    public SearchBox(final Context context, final AttributeSet attrs, final int defStyle) {

        super(context, attrs, defStyle);

        // Defaults to true, so the icon is shown when the attribute is absent or when reading it
        // throws.
        boolean needDeleteIcon = true;
        // 尝试去获取删除键图标资源属性，如果没有设置此属性，返回默认值true
        try {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, com.renbevo.app.R.styleable.SearchBox);
            // Index 0 is the first attribute of the SearchBox styleable.
            needDeleteIcon = typedArray.getBoolean(0, true);
            typedArray.recycle();
        } catch (Throwable t) {
            t.getMessage();
        }

        if (needDeleteIcon) {
            setDeleteIcon(R.drawable.search_box_delete);
        }

    }

    private void setDeleteIcon(int iconId) {
        // Stores the drawable in the inherited mDelete field before passing it to the parent's
        // setIcon and updateDeleteIcon.
        mDelete = getResources().getDrawable(iconId);
        setIcon(mDelete);
        updateDeleteIcon();
    }

    @Override
    public void doDelete() {

        super.doDelete();

        // The listener is optional, and any exception it throws is caught and printed, so doDelete
        // still returns normally.
        if (onClearInputListener != null) {
            try {
                onClearInputListener.onInputCleared();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    @Override
    protected boolean isOnDelete(int x, int y) {
        try {
            // Focus is requested on every hit test, whether or not the touch lands on the icon.
            requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 删除键的点击区域左右各扩展半个图标宽度
        int deletePointerSize = mIconWidth / 2;
        int deleteWidth = getWidth() - mIconWidth - getPaddingRight();
        int deleteHeight = getHeight();
        // For example, with view width 300, right padding 10 and icon width 40, deleteWidth is 250
        // and the hit band spans x from 230 to 310 across the full height.
        Rect r = new Rect(deleteWidth - deletePointerSize, 0, deleteWidth + mIconWidth + deletePointerSize, deleteHeight);
        if (r.contains(x, y)) {
            return true;
        }

        return false;
    }

    public void setLeftIcon(final int level) {

        final Drawable drawable[] = this.getCompoundDrawables();
        if (drawable[0] != null) {
            drawable[0].setLevel(level);
        }
    }

    public interface OnClearInputListener {
        void onInputCleared();
    }

    private OnClearInputListener onClearInputListener = null;

    public void setOnClearInputListener(OnClearInputListener onClearInputListener) {
        this.onClearInputListener = onClearInputListener;
    }

}
