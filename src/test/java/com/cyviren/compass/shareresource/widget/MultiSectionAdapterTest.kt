package com.cyviren.compass.shareresource.widget

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyviren.compass.shareresource.model.SearchResultSection
import com.cyviren.compass.shareresource.ui.adapter.SearchAggregationAdapter
import com.valnetec.drive.host.SignIn
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MultiSectionAdapterTest {

    @Test
    fun updatingToFewerSectionsShowsOnlyTheNewRows() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        activity.setContentView(list)
        val sections = listOf("Resources", "Seeds", "Sites").mapIndexed { i, name ->
            SearchResultSection(emptyList(), name, true, false, false, i)
        }
        val adapter = SearchAggregationAdapter(null, sections, null, null, "")
        list.adapter = adapter
        SignIn.idle()

        adapter.updateSections(null, sections.take(1), null, null)
        SignIn.idle()

        assertNull(SignIn.findText(list, "Seeds"))
    }
}
