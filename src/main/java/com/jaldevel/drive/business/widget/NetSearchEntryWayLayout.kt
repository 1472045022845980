package com.jaldevel.drive.business.widget

import android.content.Context
import android.text.Html
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.business.widget.common.html.HtmlImageGetter
import com.jaldevel.drive.util.FeatureSwitch

class NetSearchEntryWayLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Read once per view instance, so later feature switch changes are not seen by this view.
     */
    private val directKeys by lazy {
        FeatureSwitch.getDirectSearchKeys().asList()
    }

    /**
     * A copy of directKeys with "google.com" appended, so Google is always the last (rightmost)
     * entry.
     */
    private val directKeysWithGoogle by lazy {
        val result = directKeys.asSequence().map { it }.toMutableList()
        result.add("google.com")
        result
    }

    /**
     * data class for the entryway item.
     * @param key entryway key, received by the item listener implemented by caller
     * @param name static entryway name
     * @param url static search url of the entryway
     * @param iconResId icon resource id
     */
    data class NetSearchEntrywayItem(
        val key: String,
        val name: String,
        val url: String,
        @DrawableRes val iconResId: Int
    )

    /**
     * Show the search net entry way widget layout.
     * @param keyword current search keyword
     * @param isShowGoogleIcon should show the google entry
     * @param googleDisplayedSeparately should show the google entry alone
     * when it is the only entry
     * @param darkMode use the dark text color for the items
     * @param itemListener click item listener with parameter of searchUrl and entrywayName
     * @return [Boolean] true if show the widget layout, otherwise hide
     */
    fun show(
        keyword: String? = null,
        isShowGoogleIcon: Boolean = true,
        googleDisplayedSeparately: Boolean = true,
        darkMode: Boolean = false,
        itemListener: (String, String) -> Unit
    ): Boolean {
        val keys = if (isShowGoogleIcon) {
            directKeysWithGoogle
        } else {
            directKeys
        }
        /**
         * Case-insensitive. This is true when Google is the sole key, for example an empty switch
         * list with isShowGoogleIcon.
         */
        val isGoogleOnly = keys.size == 1 && keys[0].equals("google.com", true)
        val result = if (isGoogleOnly) {
            null
        } else {
            keys
        }
        if (result != null) {
            setEntryway(result.asSequence().map {
                createNetSearchEntryway(it)
            }.toList(), darkMode, itemListener)
        } else if (googleDisplayedSeparately) {
            showGoogleEntry(keyword, itemListener)
        }
        /**
         * True for any non-empty key list, even in the Google-only case where nothing was added.
         * With no keys, setEntryway cleared the layout and this returns false.
         */
        return keys.isNotEmpty()
    }

    /**
     * A null keyword is shown as empty text too. This does nothing unless the Google layout is
     * currently inflated.
     */
    fun setKeyWord(keyword: String? = "") {
        findViewById<TextView>(R.id.google_desc)?.also { textView ->
            val desc = resources.getString(R.string.net_search_from_google, keyword ?: "")
            textView.text = Html.fromHtml(desc, null, htmlTagHandler)
        }
    }

    private val htmlTagHandler by lazy {
        HtmlImageGetter(BaseApplication.getContext())
    }

    /**
     * Show the google entry layout with description.
     */
    private fun showGoogleEntry(keyword: String?, itemListener: (String, String) -> Unit) {
        // Replaces any row of entries previously added by setEntryway.
        removeAllViews()
        val entryway = LayoutInflater.from(context).inflate(R.layout.base_layout_google_search_entryway, this, false)
        val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).also {
            it.topToTop = this.id
            it.bottomToBottom = this.id
            it.leftToLeft = this.id
            it.rightToRight = this.id
        }
        addView(entryway, params)
        entryway.setOnClickListener {
            itemListener("google.com", "Google")
        }
        setKeyWord(keyword)
    }

    /**
     * Use the one to many relation layout to show all items.
     * @param items entryway items list
     * @param itemListener click item listener with parameter of searchUrl and entrywayName
     */
    private fun setEntryway(
        items: List<NetSearchEntrywayItem>,
        isDarkTheme: Boolean = false,
        itemListener: (String, String) -> Unit
    ) {
        removeAllViews()
        // With four or more items the chain pins its ends to the edges (SPREAD_INSIDE); fewer
        // items get even gaps including the edges (SPREAD).
        val canScroll = items.size >= 4
        items.forEachIndexed { index, item ->
            val entryway = LayoutInflater.from(context).inflate(
                R.layout.base_layout_netsearch_entryway, this, false
            ).apply { id = index + 1000 }
            entryway.findViewById<TextView>(R.id.entryway_name).also {
                it.text = item.name
                if (isDarkTheme) {
                    it.setTextColor(context.resources.getColor(R.color.color_b6b6b6))
                }
            }
            entryway.findViewById<ImageView>(R.id.net_search_icon).setImageResource(item.iconResId)
            entryway.setOnClickListener {
                itemListener(item.url, item.key)
            }

            when {
                // A lone item is constrained to the parent on both sides, which centres it.
                items.size == 1 -> addCenter(this, entryway, id, id)
                // The head of the chain carries the chain style for the whole row.
                index == 0 -> addLeft(
                    this,
                    entryway,
                    entryway.id + 1,
                    if (canScroll) {
                        LayoutParams.CHAIN_SPREAD_INSIDE
                    } else {
                        LayoutParams.CHAIN_SPREAD
                    }
                )
                // The last item closes the chain against the parent's right edge.
                index == items.size - 1 -> addRight(this, entryway, entryway.id - 1)
                else -> addCenter(this, entryway, entryway.id - 1, entryway.id + 1)
            }
        }
    }

    private fun addLeft(parent: ConstraintLayout, view: View, rightTo: Int, chain: Int) {
        val params = LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
        ).also {
            it.topToTop = parent.id
            it.bottomToBottom = parent.id
            it.leftToLeft = parent.id
            it.rightToLeft = rightTo
            it.horizontalChainStyle = chain
        }
        parent.addView(view, params)
    }

    private fun addRight(parent: ConstraintLayout, view: View, leftTo: Int) {
        val params = LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
        ).also {
            it.topToTop = parent.id
            it.bottomToBottom = parent.id
            it.rightToRight = parent.id
            it.leftToRight = leftTo
        }
        parent.addView(view, params)
    }

    private fun addCenter(parent: ConstraintLayout, view: View, leftTo: Int, rightTo: Int) {
        val params = LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
        ).also {
            it.topToTop = parent.id
            it.bottomToBottom = parent.id
            it.leftToRight = leftTo
            it.rightToLeft = rightTo
        }
        parent.addView(view, params)
    }

    /**
     * Create the Entryway item with the key, name(tag) and searchUrl.
     * Keys matching no known site fall back to the Google entryway.
     * @param key entryway key
     */
    private fun createNetSearchEntryway(key: String): NetSearchEntrywayItem =
        when {
            key.contains("TikTok", true) -> NetSearchEntrywayItem(
                key,
                "TikTok",
                "https://www.tiktok.com",
                R.drawable.base_icon_tiktok
            )
            key.contains("Instagram", true) -> NetSearchEntrywayItem(
                key,
                "Instagram",
                "https://www.instagram.com",
                R.drawable.base_icon_instagram
            )
            key.contains("Facebook", true) -> NetSearchEntrywayItem(
                key,
                "Facebook",
                "https://www.facebook.com",
                R.drawable.base_icon_facebook
            )
            else -> NetSearchEntrywayItem(
                key,
                "Google",
                "https://www.google.com",
                R.drawable.base_icon_android_google
            )
        }
}
