/*
 * Lists the main screen's tabs, each with a tag, an analytics key, an icon, a reset icon and a
 * title string. findByTag maps a stored tag back to its entry.
 */
package com.cyviren.compass.widget

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import com.valnetec.drive.R

enum class TabItem(
    val tabTag: String,
    val statisticsKey: String,
    @DrawableRes val tabIcon: Int,
    @DrawableRes val resetIcon: Int,
    @StringRes val tabName: Int
) {
    Home("TAB_HOME_CARD", "click_home_card_tab", R.drawable.main_tab_home_icon, R.drawable.main_tab_home_back, 2132282573),
    Video(
        "TAB_VIDEO", "click_home_video_service_tab", R.drawable.main_tab_video_icon,
        R.drawable.main_tab_video_refresh, 2132282571
    ),
    /**
     * A reset icon of 0 means the tab has none; only Home and Video set one.
     */
    Download("TAB_DOWNLOAD", "click_home_download_tab", R.drawable.main_tab_download_icon, 0, 2132282569),
    Group("TAB_GROUP", "click_home_group_tab", R.drawable.main_tab_group_icon, 0, 2132282575),
    File("TAB_FILE", "click_home_file_tab", R.drawable.main_tab_file_icon, 0, 2132282574),
    Earn("TAB_EARN", "click_earn_tab", R.drawable.main_tab_earn_icon, 0, 2132282570);


    companion object {

        /**
         * Returns null for an unknown tag, and returns the first entry in declaration order on a
         * match.
         */
        fun findByTag(tabTag: String): TabItem? {
            return values().firstOrNull {
                it.tabTag == tabTag
            }
        }
    }

}
