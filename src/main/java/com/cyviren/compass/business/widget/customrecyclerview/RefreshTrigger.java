package com.cyviren.compass.business.widget.customrecyclerview;

/**
 * <p>This interface handles the style change of a refresh header</p>
 */
public interface RefreshTrigger {

    /**
     * Invoked when the header starts to be shown
     *
     * @param autoRefresh    Whether is auto refresh
     * @param headerHeight 内容（header）区域高度(HeaderHeight)
     * @param extraHeight   extra height
     */
    void onStart(boolean autoRefresh, int headerHeight, int extraHeight);

    /**
     * Invoked when the header is released.
     */
    void onRelease();

    /**
     * Invoked while the header is pulled, so it may be invoked several times before
     * {@link RefreshTrigger#onRelease()} is invoked
     *
     * @param autoRefresh     Whether is auto refresh
     * @param automatic       Whether the move is automatic
     * @param scrolledHeight The distance the header has moved
     */
    void onMove(boolean autoRefresh, boolean automatic, int scrolledHeight);

    /**
     * Invoked when refreshing completes, to reset the style.
     */
    void onComplete();

    /**
     * The method will be invoked when the container start to refresh data.
     */
    void onRefresh();

    /**
     * Invoked when the header is reset.
     */
    void onReset();
}
