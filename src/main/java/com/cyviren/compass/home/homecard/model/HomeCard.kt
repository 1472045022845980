/*
 * Base for home-screen cards, each holding a type, a timestamp and a file count, with a title that
 * subclasses derive. bind stores the deletion callback, and observeData later asks the home
 * manager to delete the card and runs that callback, so bind must run first.
 */
package com.cyviren.compass.home.homecard.model

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import com.jaldevel.drive.common.findManager
import com.cyviren.compass.account.Account
import com.cyviren.compass.business.widget.common.BaseViewHolder
import com.cyviren.compass.home.IHome
import com.cyviren.compass.login.buildCommonParameters

/**
 * Base class for all home card types.
 */
abstract class HomeCard(
    val type: Int,
    val timestamp: Long,
    val totalFileCount: Int,
) {
    private var onDeleted: (() -> Unit)? = null

    abstract val title: String

    /**
     * Hashes the title joined with the count's decimal text. For example, title "k" and count 3
     * hash the string "k3", so cards with equal title and count get equal values.
     */
    val contentHash: Long get() = (title + totalFileCount).hashCode().toLong()

    open fun isContentSame(other: HomeCard): Boolean = false

    open fun bind(
        fragment: Fragment,
        holder: BaseViewHolder,
        onNotifyDataSetChanged: () -> Unit,
        onDeleted: () -> Unit,
    ) {
        this.onDeleted = onDeleted
    }

    open fun release() {
    }

    fun observeData(context: Context, owner: LifecycleOwner) {
        val common = buildCommonParameters(Account, context)
        context.findManager(IHome::class.java)?.let { home ->
            home.deleteHomeCard(common, title, type).observe(owner) {
                // Runs on every delete result, whatever its value. Nothing runs if no callback was
                // stored.
                onDeleted?.invoke()
            }
        }
    }
}
