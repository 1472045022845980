package com.cyviren.compass.embedded.player.ui.video

import android.widget.FrameLayout
import org.robolectric.RuntimeEnvironment
import com.valnetec.drive.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SubtitleAdapterTest {

    @Test
    fun rowsShowTitleAndLanguageAndReportTheSelectedKey() {
        val adapter = SubtitleAdapter()
        val picked = mutableListOf<Pair<String, String>>()
        adapter.callback = object : SubtitleSelectedCallback {
            override fun onSubtitleSelected(title: String, language: String) {
                picked += title to language
            }
        }
        adapter.replaceSubtitles(listOf(SubtitleInfo("Movie", "en"), SubtitleInfo(null, "fr")))

        val parent = FrameLayout(RuntimeEnvironment.getApplication())
        val holder = adapter.onCreateViewHolder(parent, 0)
        // the row comes from src/main/res/layout/item_subtitle.xml through com.valnetec.drive.R
        assertEquals(holder.itemView.id, R.id.tv_name_subtitle)
        adapter.onBindViewHolder(holder, 0)
        assertEquals("Movie.en", holder.titleView!!.text.toString())
        holder.itemView.performClick()

        val untitled = adapter.onCreateViewHolder(parent, 0)
        adapter.onBindViewHolder(untitled, 1)
        untitled.itemView.performClick()

        assertEquals(listOf("Movie" to "Movie_en"), picked)
        assertEquals(listOf("Movie_en", "null_fr"), adapter.getSubtitleNames())
    }
}
