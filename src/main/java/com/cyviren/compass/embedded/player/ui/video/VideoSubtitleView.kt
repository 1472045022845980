/*
 * Builds a subtitle picker panel from a ViewStub the first time it is shown, and fills it from the
 * player's list of embedded subtitles. showSubtitleView stores the player view, inflates and wires
 * the panel once, then calls refreshSubtitleList. That method reads the saved switch state, parses
 * the player's JSON list, and shows either the list or one of two empty states. Turning the switch
 * or picking an item calls changeSubtitle on the player and reports statistics events. Those
 * events carry the md5 given to setMd5, which is read at report time.
 */
package com.cyviren.compass.embedded.player.ui.video

import android.view.View
import android.view.ViewStub
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.jaldevel.drive.kernel.util.ToastUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.kotlin.extension.e
import com.media.vast.VastView
import com.cyviren.compass.business.widget.customrecyclerview.PullWidgetRecyclerView
import com.cyviren.compass.embedded.player.util.selectSubtitle
import com.cyviren.compass.statistics.StatisticsReporter

@Tag("VideoSubtitleView")
class VideoSubtitleView(private val viewStub: ViewStub?) {

    private var subtitleView: View? = null
    private var vastView: View? = null
    private var subtitleSwitch: CheckBox? = null
    private var noSubtitleText: TextView? = null
    private var subtitleRecyclerView: PullWidgetRecyclerView? = null
    /**
     * Only used as the "md5" property of the show and click reports, so it should be set before
     * showSubtitleView for the show report to include it.
     */
    private var md5: String? = null

    /**
     * Created on first access; bindViews attaches it to the list and sets its callback, and the
     * report methods read names back from it.
     */
    private val subtitleListAdapter: SubtitleAdapter by lazy {
        SubtitleAdapter()
    }

    private fun bindViews() {
        subtitleSwitch = subtitleView?.findViewById(R.id.subtitle_switch)
        noSubtitleText = subtitleView?.findViewById(R.id.tv_no_subtitle)
        subtitleRecyclerView = subtitleView?.findViewById(R.id.rv_list)

        // The new state is saved before anything else, so refreshSubtitleList reads it back as
        // checked. Its own isChecked assignment then matches the current value and does not fire
        // this listener again.
        subtitleSwitch?.setOnCheckedChangeListener { _, isChecked ->
            ConfigManager3.getInstance().putBoolean("subtitle_switch_button", isChecked)

            "OnCheckedChange isChecked=$isChecked".d()
            if (isChecked) {
                refreshSubtitleList()
                StatisticsReporter.reportSimpleEvent("subtitle_switch_on")
            } else {
                "changeSubtitle:NONE__SUBTITLE".d()
                // 0 turns the subtitle off
                (vastView as? VastView)?.changeSubtitle(0, "")
                showNoSubtitle()
                StatisticsReporter.reportSimpleEvent("subtitle_switch_off")
            }
        }

        subtitleRecyclerView?.let {
            val layoutManager = LinearLayoutManager(it.context)
            it.layoutManager = layoutManager
            it.adapter = subtitleListAdapter
        }

        // The title goes to the player, while the language string goes only into the click report.
        subtitleListAdapter.callback = object : SubtitleSelectedCallback {
            override fun onSubtitleSelected(subtitleTitle: String, subtitleTitleLang: String) {
                "changeSubtitle:$subtitleTitle".d()

                // 1 selects a subtitle embedded in the video
                (vastView as? VastView)?.changeSubtitle(1, subtitleTitle)
                StatisticsReporter.reportEvent("subtitle_item_click", subtitleTitle)
                ToastUtils.showToast(R.string.subtitle_switch_tips)

                reportSubtitleClick(subtitleTitleLang)
            }
        }
    }

    private fun refreshSubtitleList() {
        // Defaults to true when the key was never written, so subtitles start switched on.
        val available = ConfigManager3.getInstance().getBoolean("subtitle_switch_button", true)
        subtitleSwitch?.isChecked = available
        if (!available) {
            showNoSubtitle()
            return
        }
        val internalSubtitleListStr = (vastView as? VastView)?.insideSubtitleList

        // Also null when vastView is not a VastView, which leads to the "no subtitle" state with
        // the face icon rather than the "off" state.
        if (internalSubtitleListStr.isNullOrBlank()) {
            showNoSubtitleIcon()
            return
        }

        try {
            // Malformed JSON throws here and is caught below, showing the same "no subtitle" state
            // as an empty list.
            val subtitles = Gson().fromJson(internalSubtitleListStr, Array<SubtitleInfo>::class.java)
                .toList()
            if (subtitles.isNotEmpty()) {
                showSubtitleList()
                (vastView as? VastView)?.let {
                    // The parsed list goes to selectSubtitle with the player before the adapter
                    // receives it.
                    selectSubtitle(it, subtitles)
                }
                subtitleListAdapter.replaceSubtitles(subtitles)
            } else {
                showNoSubtitleIcon()
            }
        } catch (e: Exception) {
            e.e()
            showNoSubtitleIcon()
        }
    }

    /**
     * The text view is shared by both empty states, so the drawable is cleared here; otherwise the
     * icon set by showNoSubtitleIcon would stay next to the "off" text.
     */
    private fun showNoSubtitle() {
        subtitleRecyclerView?.visibility = View.GONE
        noSubtitleText?.visibility = View.VISIBLE
        noSubtitleText?.text = subtitleView?.context?.resources?.getString(R.string.player_setting_subtitle_off)
        noSubtitleText?.setCompoundDrawables(null, null, null, null)
    }

    private fun showSubtitleList() {
        subtitleRecyclerView?.visibility = View.VISIBLE
        noSubtitleText?.visibility = View.GONE
    }

    private fun showNoSubtitleIcon() {
        subtitleRecyclerView?.visibility = View.GONE
        noSubtitleText?.visibility = View.VISIBLE
        noSubtitleText?.text = subtitleView?.context?.resources?.getString(R.string.player_setting_subtitle_no_subtitle)

        // setCompoundDrawables draws using the drawable's own bounds, so they are set to the
        // intrinsic size first. If resources are unavailable, only the text changes.
        val drawable = subtitleView?.context?.resources?.getDrawable(R.drawable.ic_no_subtitle_face) ?: return
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        noSubtitleText?.setCompoundDrawables(null, drawable, null, null)
    }

    /**
     * With an empty adapter no event is sent. The names are JSON-encoded and nested as a string
     * property.
     */
    private fun reportSubtitleClick(subtitleClick: String) {
        val subtitleList = subtitleListAdapter.getSubtitleNames()
        if (subtitleList.isEmpty()) {
            return
        }
        val jsonObject = JsonObject().apply {
            addProperty("subtitle_info", Gson().toJson(subtitleList))
            addProperty("md5", md5)
            addProperty("subtitle_click", subtitleClick)
        }
        StatisticsReporter.reportExtraEvent("subtitle_item_click_new", jsonObject.toString())
    }

    private fun reportSubtitleShow() {
        val subtitleList = subtitleListAdapter.getSubtitleNames()
        if (subtitleList.isEmpty()) {
            return
        }
        val jsonObject = JsonObject().apply {
            addProperty("subtitle_info", Gson().toJson(subtitleList))
            addProperty("md5", md5)
        }
        StatisticsReporter.reportEvent("subtitle_item_show", jsonObject.toString())
    }

    fun hideSubtitleView() {
        subtitleView?.visibility = View.GONE
    }

    fun setMd5(md5: String?) {
        this.md5 = md5
    }

    fun showSubtitleView(vastV: View) {
        // A ViewStub has a parent only until it is inflated, because inflation replaces it in the
        // hierarchy. Later calls therefore skip this block and reuse subtitleView and its
        // listeners.
        if (viewStub?.parent != null) {
            viewStub?.setLayoutResource(R.layout.video_player_subtitle_view)
            subtitleView = viewStub?.inflate()
            bindViews()
        }
        // The listeners read vastView when they fire rather than when they are bound, so setting
        // it after bindViews still reaches them.
        this.vastView = vastV
        refreshSubtitleList()
        subtitleView?.visibility = View.VISIBLE

        StatisticsReporter.reportSimpleEvent("subtitle_view_show")
        reportSubtitleShow()
    }

}
