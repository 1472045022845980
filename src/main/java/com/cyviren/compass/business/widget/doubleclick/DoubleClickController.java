package com.cyviren.compass.business.widget.doubleclick;

/**
 * 双击事件的工具类
 * * 连续点击次数等于2时，返回true，间隔为500毫秒
 * * 如果同时控制多个按钮点击，就需要传入多个标准值
 * * 间隔毫秒数必须大于0
 */
public class DoubleClickController {

    /**
     * 上次点击的时间
     */
    private long lastClickTime;

    /**
     * 连续两次点击间隔毫秒数，默认为500
     */
    private long interval = 500L;

    public DoubleClickController() {
        this(500L);
    }

    public DoubleClickController(long interval) {
        this.interval = interval;
    }

    /**
     * Only a miss updates lastClickTime, so every click within interval of the last miss returns
     * true. A zero or negative gap counts as a miss.
     */
    /** {@link #isDoubleClick()}: a click that came too soon after the last accepted one. */
    public boolean isFastClick() {
        return isDoubleClick();
    }

    public boolean isDoubleClick() {
        long current = System.currentTimeMillis();
        long timespan = current - lastClickTime;
        if (0 < timespan && timespan < interval) {
            return true;
        }
        lastClickTime = current;
        return false;
    }
}
