/*
 * Touch listener that gives pressed feedback to an optional icon, label and trailing icon. On down
 * it sets them pressed and dims the icons, on up it releases them and clicks the touched view, and
 * on cancel it restores them. Any of the three may be null and is then skipped.
 */
package com.jaldevel.drive.ui.widget.dialog;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class IconPressedListener implements View.OnTouchListener {
    private ImageView icon;
    private TextView content;
    private ImageView afterIcon;
    /**
     * When true, icons return to full opacity after a tap. When false, they stay dimmed at 0.4
     * after ACTION_UP.
     */
    private boolean isRevert;

    public void setRevert(boolean isRevert) {
        this.isRevert = isRevert;
    }

    /**
     * With this constructor the views come from the setters. No setter exists for the trailing
     * icon, so it stays null.
     */
    public IconPressedListener() {

    }

    public IconPressedListener(final ImageView icon, final TextView content, final ImageView afterIcon) {
        this.icon = icon;
        this.content = content;
        this.afterIcon = afterIcon;
    }

    void setIcon(final ImageView icon) {
        this.icon = icon;
    }

    void setContent(final TextView content) {
        this.content = content;
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (icon != null) {
                    icon.setPressed(true);
                    icon.setAlpha(0.4f);
                }
                if (content != null) {
                    content.setPressed(true);
                }
                if (afterIcon != null) {
                    afterIcon.setPressed(true);
                    afterIcon.setAlpha(0.4f);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (icon != null) {
                    icon.setPressed(false);
                    icon.setAlpha(isRevert ? 1f : 0.4f);
                }
                if (content != null) {
                    content.setPressed(false);
                }
                if (afterIcon != null) {
                    afterIcon.setPressed(false);
                    afterIcon.setAlpha(isRevert ? 1f : 0.4f);
                }

                // performClick runs on every ACTION_UP, with no check that the finger is still
                // over the view.
                view.performClick();  //默认都处理掉
                break;

            case MotionEvent.ACTION_CANCEL:
                if (icon != null) {
                    icon.setPressed(false);
                    icon.setAlpha(1f);
                }
                if (content != null) {
                    content.setPressed(false);
                }
                if (afterIcon != null) {
                    afterIcon.setPressed(false);
                    afterIcon.setAlpha(1f);
                }
                break;

            // ACTION_MOVE and other actions leave the pressed state and alpha as they are.
            default:
                //nothing
        }

        // Every event is consumed, so the click comes only from performClick on ACTION_UP.
        // ACTION_CANCEL clears the pressed state and restores full opacity without a click.
        return true;
    }
}
