package com.cyviren.compass.home.homecard.adapter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.valnetec.drive.host.SignIn
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeCardRecentFilesAdapterTest {

    private fun files(count: Int) = (1..count).map { i -> CloudFile().apply { filename = "file$i.txt"; path = "/" } }

    @Test
    fun fewerFilesThanShownLeaveOnlyTheirRows() {
        val adapter = HomeCardRecentFilesAdapter()
        val screen = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val list = RecyclerView(screen).apply { layoutManager = LinearLayoutManager(screen); this.adapter = adapter }
        screen.setContentView(list)
        adapter.setData(files(5))
        SignIn.idle()
        assertEquals(5, list.childCount)

        adapter.setData(files(3))
        SignIn.idle()

        assertEquals(3, list.childCount)
    }
}
