package com.cyviren.compass.ui.earn

/**
 * The address of the earn tab's station-center page: the one that the tab config gave
 * (EarnTabManager), or "" when there is none.
 */
class EarnUrlProvider private constructor() {

    fun getStationCenterUrl(): String = EarnTabManager.getInstance().getPageUrl().orEmpty()

    companion object {
        private val INSTANCE = EarnUrlProvider()

        @JvmStatic
        fun getInstance(): EarnUrlProvider = INSTANCE
    }
}
