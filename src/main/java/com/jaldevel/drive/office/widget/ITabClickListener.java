/*
 * Single-method callback contract that hands its implementer two strings and an integer.
 */
package com.jaldevel.drive.office.widget;

public interface ITabClickListener {
    void onTabClick(String str, String str2, int i);
}
