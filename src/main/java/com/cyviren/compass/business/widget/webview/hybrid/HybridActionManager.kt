/*
 * Decides which URLs the web view treats as hybrid calls and resolves an action key to a handler.
 * Actions registered on this instance are looked up first. An unknown key falls back to a factory
 * obtained from the application's bus.
 */
package com.cyviren.compass.business.widget.webview.hybrid

import androidx.fragment.app.FragmentActivity
import com.jaldevel.drive.kernel.util.isAppScheme
import com.torsavio.kotlin.extension.Tag
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.business.paths.AppConfig
import com.cyviren.compass.business.widget.webview.BaseHybridAction

/**
 * Hybrid Action Manager
 */
@Tag("HybridActionManager")
class HybridActionManager: IActionManager {

    private var actions: MutableMap<String, BaseHybridAction> = mutableMapOf()

    private fun isNativeUrl(url: String): Boolean {
        return url.isAppScheme()
    }

    override fun shouldHandle(url: String): Boolean =
        AppConfig.isHybridUrl(url) ||
                isNativeUrl(url)

    override fun getAction(
        actionKey: String,
        activity: FragmentActivity?
    ): BaseHybridAction? {
        // Factory-made actions are not stored in the map, so each miss asks the factory again.
        // With no factory on the bus, the result is null.
        return actions[actionKey] ?: run {
            val hybridActionFactory =
                BaseApplication.getInstance().busable.getBusComponent(IHybridActionFactory::class.java)
            return hybridActionFactory?.createAction(
                actionKey,
                activity
            )
        }
    }

    fun registerAction(
        actionKey: String,
        action: BaseHybridAction
    ) = apply {
        actions[actionKey] = action
    }
}
