/*
 * Starts the network search screen with an optional keyword, source and auto-search flag; defaults
 * are an empty keyword and no auto-search.
 */
package app.search.launch

import androidx.fragment.app.FragmentActivity
import com.cyviren.compass.network.search.ui.NetSearchActivity

object SearchLauncher {
    fun startSearch(
        context: FragmentActivity,
        keyWord: String = "",
        source: String? = null,
        autoSearch: Boolean = false
    ) {
        NetSearchActivity.start(context, keyWord, source, autoSearch)
    }
}
