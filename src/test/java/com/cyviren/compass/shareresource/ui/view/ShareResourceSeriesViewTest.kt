package com.cyviren.compass.shareresource.ui.view

import androidx.fragment.app.FragmentActivity
import com.cyviren.compass.shareresource.ui.state.SeriesUiItemState
import com.valnetec.drive.host.SignIn
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShareResourceSeriesViewTest {

    @Test
    fun aSeriesOfMoreThanFiftyEpisodesShowsItsChunkTabs() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val series = ShareResourceSeriesView(activity)
        activity.setContentView(series)
        series.setData(List(120) {
            SeriesUiItemState("", "Episode ${it + 1}", "", fsId = it.toLong(), path = "/series/${it + 1}.mp4",
                dLink = "", md5 = "", seriesNumber = it + 1)
        })
        SignIn.idle()

        assertNotNull(SignIn.findText(series, "1-50"))
    }
}
