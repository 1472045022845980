/*
 * Integer ids under which the menu-item binding accepts its two variables.
 */
package com.cyviren.compass.network.search;

public class SearchBindingIds {
    public static final int clickProxy = 4;
    public static final int info = 9;
}
