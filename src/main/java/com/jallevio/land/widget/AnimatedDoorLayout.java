package com.jallevio.land.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A layout whose content shows through a door that opens with progress (0 closed, 1 open): type
 * 1 opens from the left edge, 2 from the middle outwards (two wings), 3 from the top edge.
 */
public class AnimatedDoorLayout extends FrameLayout {

    public static final int DOOR_LEFT = 1;
    public static final int DOOR_CENTER = 2;
    public static final int DOOR_TOP = 3;

    private float progress = 1f;
    private int doorType = DOOR_CENTER;

    public AnimatedDoorLayout(Context context) {
        super(context);
    }

    public AnimatedDoorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedDoorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public int getDoorType() {
        return doorType;
    }

    public void setDoorType(int doorType) {
        this.doorType = doorType;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (progress >= 1f) {
            super.dispatchDraw(canvas);
            return;
        }
        int width = getWidth();
        int height = getHeight();
        int save = canvas.save();
        if (doorType == DOOR_LEFT) {
            canvas.clipRect(0, 0, width * progress, height);
        } else if (doorType == DOOR_TOP) {
            canvas.clipRect(0, 0, width, height * progress);
        } else {
            float half = width * progress / 2f;
            canvas.clipRect(width / 2f - half, 0, width / 2f + half, height);
        }
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }
}
