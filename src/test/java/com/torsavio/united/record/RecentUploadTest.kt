package com.torsavio.united.record

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.united.record.ui.activity.RecentUploadActivity
import com.torsavio.united.record.ui.adapter.RecentMediaUtil
import com.valnetec.drive.R
import com.valnetec.drive.host.SignIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.AppServer
import server.MediaArea

/** The "Recent uploads" screen of a signed-in user (the home card's "view all"). */
@RunWith(RobolectricTestRunner::class)
class RecentUploadTest {

    @Test
    fun anUploadRecordedWhileTheScreenIsEmptyIsListed() {
        AppServer.start()
        val name = SignIn.newName()
        val user = AppServer.store.signIn(name, "secret")!!
        val notes = user.files.put("/notes.txt", "meeting at ten".toByteArray()).fsId
        val main = SignIn.signIn(name, "secret")
        // No upload is recorded yet: the screen shows its empty state.
        val screen = SignIn.start(Intent(main, RecentUploadActivity::class.java))
        SignIn.waitFor("the empty recent uploads") {
            SignIn.findText(screen.window.decorView, screen.getString(R.string.folder_no_files)) != null
        }
        // The server records the upload (the replacement keeps no upload records of its own) and the app syncs its records.
        val records = AppServer.area(MediaArea::class.java).records
        val time = System.currentTimeMillis() / 1000
        synchronized(records) {
            records.getOrPut(user.uk) { mutableListOf() } += MediaArea.Record(1, 3, listOf(notes), time)
        }
        RecentMediaUtil.refreshRecord(screen)
        val list = screen.findViewById<RecyclerView>(R.id.rv_content)
        SignIn.waitFor("the synced upload record in the list") { (list.adapter?.itemCount ?: 0) > 0 }
        assertNull(SignIn.unreachable(list))
        assertNotNull(SignIn.findText(screen.window.decorView, "notes.txt"))
        // The upload's group is headed by the time of its record.
        assertEquals(RecentMediaUtil.formatTime(screen, time * 1000), screen.findViewById<TextView>(R.id.tv_upload_time).text.toString())
    }
}
