package com.valnetec.drive.share

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.cyviren.compass.account.Account
import com.cyviren.compass.share.activity.SelectShareFileActivity
import com.jaldevel.drive.cloudfile.storage.db.CloudFileDao
import com.valnetec.drive.R
import com.valnetec.drive.host.SignIn
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.AppServer

/** The share flow's file picker: the folder it lists follows the drive's file records. */
@RunWith(RobolectricTestRunner::class)
class SelectShareFileTest {

    @Test
    fun aFileRecordedWhileThePickerIsOpenIsListed() {
        val name = SignIn.newName()
        val user = AppServer.store.signIn(name, "secret")!!
        user.files.put("/a.txt", "a".toByteArray())
        val main = SignIn.signIn(name, "secret")
        filesTab(main, "a.txt")
        val picker = SignIn.start(Intent(main, SelectShareFileActivity::class.java))
        val rows = { picker.findViewById<RecyclerView>(R.id.recyclerView).adapter?.itemCount ?: 0 }
        until("the picker lists the root") { rows() > 0 }
        val listed = rows()

        CloudFileDao(Account.nduss).saveServerPath(picker, "/b.txt", 4)
        until("the picker lists b.txt too") { rows() == listed + 1 }
    }
}
