/*
 * Changes the left-edge swipe zone of a DrawerLayout by reflection. It reads the layout's
 * mLeftDragger ViewDragHelper, then writes the given int into that helper's mEdgeSize field. Any
 * missing field or failed access prints a stack trace and leaves the drawer untouched.
 */
package com.cyviren.compass.util;

import androidx.customview.widget.ViewDragHelper;
import androidx.drawerlayout.widget.DrawerLayout;

import java.lang.reflect.Field;

public class DrawerEdgeHelper {
    /**
     * 通过反射修改 DrawerLayout 左侧拖拽的边缘触发宽度
     *
     * @param drawerLayout 目标 DrawerLayout
     * @param percent      写入 mEdgeSize 的值
     */
    public static void setDrawerEdgeSize(DrawerLayout drawerLayout, int percent) {
        Field leftDraggerField = null;
        try {
            // getDeclaredField looks only at the runtime class itself, so for a DrawerLayout
            // subclass the lookup fails and the method returns.
            leftDraggerField = drawerLayout.getClass().getDeclaredField("mLeftDragger");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        if (null == leftDraggerField) {
            return;
        }
        // setAccessible lets the reflective read ignore Java access checks on the field.
        leftDraggerField.setAccessible(true);
        ViewDragHelper mLeftDragger = null;
        try {
            mLeftDragger = (ViewDragHelper) leftDraggerField.get(drawerLayout);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // The catches above leave the helper null on failure, and this check turns that into a
        // quiet early return.
        if (null == mLeftDragger) {
            return;
        }

        Field edgeSizeField = null;
        try {
            edgeSizeField = mLeftDragger.getClass().getDeclaredField("mEdgeSize");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        if (null == edgeSizeField) {
            return;
        }
        edgeSizeField.setAccessible(true);
        try {
            // The argument is written as is; no conversion from a percentage happens here.
            edgeSizeField.setInt(mLeftDragger, percent);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
