package com.cyviren.compass.office.widget;

/**
 * Receives tab item clicks with the item's tag, title and click position.
 */
public interface ITabClickListener {
    /**
     * Tab Item 点击事件回调
     * @param tag Tab Item Tag
     * @param title Tab Item Title
     * @param position Tab Item 点击的位置
     */
    void onTabClick(String tag,String title, int position);
}
