package com.valnetec.drive.share

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.cyviren.compass.sharelink.ui.ShareDialogFragment
import com.cyviren.compass.sharelink.ui.ShareLinkListActivity
import com.cyviren.compass.sharelink.ui.adapter.ShareLinkListAdapter
import com.cyviren.compass.ui.share.ShareOption
import com.jaldevel.drive.R
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.kernel.system.ClipboardUtils
import com.valnetec.drive.host.SignIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rubik.generate.context.jaldevel_com_jaldevel_drive_sharelink.SharelinkContext
import server.AppServer

/** A file of the Files tab is shared as a private 7-day link, the link copied, listed in my shares and cancelled. */
@RunWith(RobolectricTestRunner::class)
class ShareCreateTest {

    @Test
    fun privateLinkIsCopiedListedAndCancelled() {
        val name = SignIn.newName()
        val main = SignIn.signIn(name)
        val me = AppServer.store.userByName(name)!!
        val file = me.files.put("/photos/beach.jpg", ByteArray(500) { it.toByte() })

        // the Files tab's share of the selected file
        val option = ShareOption.Builder(main).setFiles(arrayListOf(CloudFile(file.path).apply { id = file.fsId }))
            .setIsDirFlags(booleanArrayOf(false)).setEnableSharelink(true).build()
        SharelinkContext.createFileShareController(main, option, null, 0)!!.share()
        SignIn.idle()
        val dialog = main.supportFragmentManager.findFragmentByTag("shareDialog") as ShareDialogFragment
        val root = dialog.requireDialog().window!!.decorView
        root.findViewById<View>(R.id.share_period_layout_top).performClick()
        root.findViewById<CheckBox>(R.id.ck_setting_secret).isChecked = true
        root.findViewById<View>(R.id.cl_select_period).performClick()
        SignIn.idle()
        val periods = root.findViewById<RecyclerView>(R.id.rv_share_period)
        periods.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST))
        periods.layout(0, 0, 1000, 2000)
        periods.findViewHolderForAdapterPosition(0)!!.itemView.performClick() // 7 days
        root.findViewById<View>(R.id.tv_share_copy_link).performClick()

        var copied = ""
        until("the link copied") {
            copied = ClipboardUtils.getText()?.toString().orEmpty()
            copied.contains("/s/1")
        }
        val records = Http.get(me, "/share/diffrecord?cursor=0&diff_type=1").getJSONArray("record_list")
        assertEquals(1, records.length())
        val share = records.getJSONObject(0)
        assertTrue(copied.contains(share.getString("short_link")))
        val days = (share.getLong("expired_time") - System.currentTimeMillis() / 1000) / 86400.0
        assertEquals(7.0, days, 0.1)
        val pwd = Http.get(me, "/share/surlinfoinrecord?shareid=${share.getLong("share_id")}").getString("pwd")
        assertEquals(4, pwd.length)
        assertTrue("the copied text carries the passcode", copied.contains(pwd))

        // my shares, then cancel it
        val list = SignIn.start(ShareLinkListActivity.createIntent(main))
        val adapter = list.findViewById<RecyclerView>(R.id.recycler_view).adapter as ShareLinkListAdapter
        until("my share listed") { adapter.itemCount == 1 }
        adapter.toggleSelectAll()
        list.findViewById<View>(R.id.btn_cancel_share).performClick()
        until("the share cancelled") { adapter.itemCount == 0 }
        assertEquals("cancelled on the server", 2,
            Http.get(me, "/share/diffrecord?cursor=0&diff_type=1").getJSONArray("record_list").getJSONObject(1).getInt("diff_record_type"))
        (list as Activity).finish()
    }
}
