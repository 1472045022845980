package com.cyviren.compass.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * An input with a delete icon at its end: the icon shows while there is text and the field has
 * focus; a tap on it (see {@link #isOnDelete}) clears the text.
 */
public class AutoCompleteTextWithDeleteButton extends AppCompatAutoCompleteTextView {

    protected Drawable mDelete;
    protected int mIconWidth;
    private Drawable mIcon;

    public AutoCompleteTextWithDeleteButton(Context context) {
        this(context, null);
    }

    public AutoCompleteTextWithDeleteButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.autoCompleteTextViewStyle);
    }

    public AutoCompleteTextWithDeleteButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateDeleteIcon();
            }
        });
        setOnFocusChangeListener((v, hasFocus) -> updateDeleteIcon());
    }

    /** The icon drawn at the end; null removes it. */
    public void setIcon(Drawable icon) {
        mIcon = icon;
        if (icon != null) {
            mIconWidth = icon.getIntrinsicWidth();
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        } else {
            mIconWidth = 0;
        }
        updateDeleteIcon();
    }

    /** Shows the icon while the field has text and focus, hides it otherwise. */
    public void updateDeleteIcon() {
        Drawable[] drawables = getCompoundDrawables();
        boolean show = mIcon != null && isFocused() && getText() != null && getText().length() > 0;
        setCompoundDrawables(drawables[0], drawables[1], show ? mIcon : null, drawables[3]);
    }

    /** Clears the input. */
    public void doDelete() {
        setText("");
    }

    /** Whether the point (view coordinates) is on the delete icon. */
    protected boolean isOnDelete(int x, int y) {
        return x >= getWidth() - getPaddingRight() - mIconWidth;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && isOnDelete((int) event.getX(), (int) event.getY())) {
            doDelete();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
