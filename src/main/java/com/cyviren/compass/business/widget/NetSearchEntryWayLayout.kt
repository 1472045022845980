/*
 * Builds a row of web-search shortcuts from the search keys in the device config, or a single
 * full-width Google prompt. `show` picks the keys, either cached once or read again, and may
 * append "google.com". Each key becomes an item by a case-insensitive name match, and
 * `setEntryway` links the items into a horizontal ConstraintLayout chain. When "google.com" is the
 * only key, `showGoogleEntry` inflates the prompt instead, and `setKeyWord` fills its title. Each
 * rebuild first clears the existing children, and taps pass a URL or key pair to the caller's
 * listener.
 */
package com.cyviren.compass.business.widget

import android.content.Context
import android.text.Html
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.BaseShellApplication
import com.cyviren.compass.business.widget.common.text.HtmlTagHandler
import com.cyviren.compass.util.DeviceUtil

class NetSearchEntryWayLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    data class NetSearchEntrywayItem(
        val key: String,
        val name: String,
        val url: String,
        val iconResId: Int
    )

    /**
     * Read from the config on first use only, so later config changes are not seen here unless
     * `show` is called with needReadCache false.
     */
    private val directKeys by lazy {
        DeviceUtil.getDirectSearchKeys()
            .asList()
    }

    /**
     * A separate mutable copy of directKeys with "google.com" appended, so directKeys itself stays
     * unchanged; it is also computed only once.
     */
    private val directKeysWithGoogle by lazy {
        directKeys.asSequence()
            .map { it }
            .toMutableList()
            .apply {
                add("google.com")
            }
    }

    private val htmlTagHandler by lazy { HtmlTagHandler(BaseShellApplication.getContext()) }

    private fun createNetSearchEntryway(key: String): NetSearchEntrywayItem {
        return when {
            key.contains("TikTok", true) -> {
                NetSearchEntrywayItem(
                    key,
                    "TikTok",
                    "https://www.tiktok.com",
                    R.drawable.ic_tiktok_web_search
                )
            }

            key.contains("Instagram", true) -> {
                NetSearchEntrywayItem(
                    key,
                    "Instagram",
                    "https://www.instagram.com",
                    R.drawable.ic_ins_web_search
                )
            }

            key.contains("Facebook", true) -> {
                NetSearchEntrywayItem(
                    key,
                    "Facebook",
                    "https://www.facebook.com",
                    R.drawable.ic_facebook_web_search
                )
            }

            else -> {
                NetSearchEntrywayItem(key, "Google", "https://www.google.com", R.drawable.ic_google_web_search)
            }
        }
    }

    /**
     * Centers the child vertically in the parent and places it between the right edge of
     * leftTargetId and the left edge of rightTargetId, which makes it a middle link of the chain.
     */
    private fun addCenter(
        view: ConstraintLayout,
        subView: View,
        leftTargetId: Int,
        rightTargetId: Int
    ) {
        view.addView(
            subView,
            ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .apply {
                    topToTop = view.id
                    bottomToBottom = view.id
                    leftToRight = leftTargetId
                    rightToLeft = rightTargetId
                }
        )
    }

    /**
     * Head of the chain, pinned to the parent's left edge. The chain style is set here because
     * ConstraintLayout reads it from the head element.
     */
    private fun addLeft(view: ConstraintLayout, subView: View, rightTargetId: Int, style: Int) {
        view.addView(
            subView,
            ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .apply {
                    topToTop = view.id
                    bottomToBottom = view.id
                    leftToLeft = view.id
                    rightToLeft = rightTargetId
                    horizontalChainStyle = style
                }
        )
    }

    /**
     * Tail of the chain, pinned to the parent's right edge and linked back to its left neighbour.
     */
    private fun addRight(view: ConstraintLayout, subView: View, leftTargetId: Int) {
        view.addView(
            subView,
            ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .apply {
                    topToTop = view.id
                    bottomToBottom = view.id
                    rightToRight = view.id
                    leftToRight = leftTargetId
                }
        )
    }

    /**
     * Children get ids 1000+index, so each can reference its neighbours as id-1 and id+1 before
     * they are added. For example, three items give 1000 (head), 1001 (between 1000 and 1002) and
     * 1002 (tail). An empty list just leaves the layout cleared.
     */
    private fun setEntryway(
        items: List<NetSearchEntrywayItem>,
        isDarkMode: Boolean = false,
        itemListener: (String, String) -> Unit
    ) {
        removeAllViews()
        // With fewer than four items, spread mode leaves equal gaps, edges included. With four or
        // more, spread-inside keeps the ends flush with the parent edges.
        val chainStyle = if (items.size < 4) {
            ConstraintLayout.LayoutParams.CHAIN_SPREAD
        } else {
            ConstraintLayout.LayoutParams.CHAIN_SPREAD_INSIDE
        }
        items.forEachIndexed { index, item ->
            LayoutInflater.from(context)
                .inflate(R.layout.net_search_entryway_list_item, this, false)
                .apply {
                    // The id must be set before the add calls below, because they compute
                    // neighbour ids from it.
                    id = 1000 + index
                    findViewById<TextView>(R.id.nameTv).apply {
                        text = item.name
                        // Only dark mode overrides the colour; otherwise the item layout's own
                        // text colour stays.
                        if (isDarkMode) {
                            setTextColor(
                                context.resources.getColor(R.color.white)
                            )
                        }
                    }
                    findViewById<ImageView>(R.id.iconIv).setImageResource(item.iconResId)
                    setOnClickListener {
                        itemListener("${item.url}", item.key)
                    }
                    // A lone item has no neighbours, so it is centred against the parent on both
                    // sides.
                    if (items.size == 1) {
                        addCenter(this@NetSearchEntryWayLayout, this, this@NetSearchEntryWayLayout.id, this@NetSearchEntryWayLayout.id)
                    } else {
                        when (index) {
                            0 -> {
                                addLeft(this@NetSearchEntryWayLayout, this, id + 1, chainStyle)
                            }

                            items.size - 1 -> {
                                addRight(this@NetSearchEntryWayLayout, this, id - 1)
                            }

                            else -> {
                                addCenter(this@NetSearchEntryWayLayout, this, id - 1, id + 1)
                            }
                        }
                    }
                }
        }
    }

    /**
     * Replaces any chain with one full-width Google view that reports "google.com" and "Google"
     * when tapped.
     */
    private fun showGoogleEntry(keyWord: String?, itemListener: (String, String) -> Unit) {
        removeAllViews()
        LayoutInflater.from(context).inflate(R.layout.net_search_entryway_google, this, false).apply {
            addView(
                this,
                ConstraintLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                    .apply {
                        topToTop = this@NetSearchEntryWayLayout.id
                        bottomToBottom = this@NetSearchEntryWayLayout.id
                        leftToLeft = this@NetSearchEntryWayLayout.id
                        rightToRight = this@NetSearchEntryWayLayout.id
                    }
            )
            setOnClickListener { itemListener("google.com", "Google") }
        }
        // This must run after addView, since setKeyWord looks up the title view among this
        // layout's children.
        setKeyWord(keyWord)
    }

    /**
     * Returns silently when the title view is absent, for example when the chain is shown instead
     * of the Google view. A null keyword is formatted as an empty string.
     */
    fun setKeyWord(keyWord: String? = "") {
        val tv = findViewById<TextView>(R.id.tvSearchTitle) ?: return
        // String resource with the search prompt, formatted with the keyword
        val text = resources.getString(2132282193, keyWord ?: "")
        tv.text = Html.fromHtml(text, null, htmlTagHandler)
    }

    /**
     * Returns whether any key exists, so it is true even when the only key is Google and
     * googleDisplayedSeparately is false. In that case no views are added and the previous
     * children are not removed. With an empty config and isShowGoogleIcon false, the list is
     * empty: the layout is cleared and the result is false.
     */
    fun show(
        keyWord: String? = null,
        isShowGoogleIcon: Boolean = true,
        googleDisplayedSeparately: Boolean = true,
        isDarkMode: Boolean = false,
        needReadCache: Boolean = true,
        itemListener: (String, String) -> Unit
    ): Boolean {
        // Without the cache the keys are read from the config again.
        val configKeys = if (needReadCache) directKeys else DeviceUtil.getDirectSearchKeys().asList()
        val entrywayKeys = if (isShowGoogleIcon) {
            // Without the cache, a new list is built each call instead of reusing
            // directKeysWithGoogle.
            if (needReadCache) directKeysWithGoogle else configKeys + "google.com"
        } else {
            configKeys
        }
        // A config holding only "google.com" also counts here, even when isShowGoogleIcon is
        // false.
        val isOnlyGoogle = entrywayKeys.size == 1 && entrywayKeys[0].equals("google.com", true)
        val keys = entrywayKeys.takeIf { !isOnlyGoogle }
        keys?.let {
            val entrywayItems = keys.map { key ->
                createNetSearchEntryway(key)
            }
            setEntryway(entrywayItems, isDarkMode, itemListener)
        } ?: kotlin.run {
            if (googleDisplayedSeparately) {
                showGoogleEntry(keyWord = keyWord, itemListener = itemListener)
            }
        }
        return entrywayKeys.isNotEmpty()
    }
}
