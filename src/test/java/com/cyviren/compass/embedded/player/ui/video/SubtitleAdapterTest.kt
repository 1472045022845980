package com.cyviren.compass.embedded.player.ui.video

import com.valnetec.drive.host.tap
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.host.SignIn
import org.robolectric.Robolectric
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

        // the rows as the picker shows them: a list on a screen
        val screen = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val list = RecyclerView(screen).apply { layoutManager = LinearLayoutManager(screen); this.adapter = adapter }
        screen.setContentView(list)
        SignIn.idle()
        val holder = list.findViewHolderForAdapterPosition(0) as SubtitleViewHolder
        // the row comes from src/main/res/layout/item_subtitle.xml through com.valnetec.drive.R
        assertEquals(holder.itemView.id, R.id.tv_name_subtitle)
        assertEquals("Movie.en", holder.titleView!!.text.toString())
        holder.itemView.tap()
        list.findViewHolderForAdapterPosition(1)!!.itemView.tap()

        assertEquals(listOf("Movie" to "Movie_en"), picked)
        assertEquals(listOf("Movie_en", "null_fr"), adapter.getSubtitleNames())
    }
}
