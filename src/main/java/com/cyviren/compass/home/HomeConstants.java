package com.cyviren.compass.home;

/**
 * Home常量
 */

public class HomeConstants {

    /**
     * 卡片种类数量
     */
    public static final int CARD_TYPE_COUNT = 4;

    /**
     * 每页数量
     */
    public static final int PAGE_SIZE = 18;

}
