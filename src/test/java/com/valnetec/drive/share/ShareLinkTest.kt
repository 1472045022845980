package com.valnetec.drive.share

import android.view.View
import android.view.ViewGroup
import android.widget.HeaderViewListAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.cyviren.compass.files.ui.cloudfile.NewBaseFileFragment
import com.cyviren.compass.sharelink.ui.ShareDialogFragment
import com.cyviren.compass.ui.MainActivity
import com.jaldevel.drive.kernel.system.ClipboardUtils
import com.valnetec.drive.R
import com.valnetec.drive.host.SignIn
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.AppServer
import server.ShareArea

/** Share links of the Files tab: made by the server, copied by the app, listed and cancelled in my shares. */
@RunWith(RobolectricTestRunner::class)
class ShareLinkTest {

    @Test
    fun aFileSharedFromTheFilesTabHasItsLinkCopied() {
        val name = SignIn.newName()
        val user = AppServer.store.signIn(name, "secret")!!
        user.files.put("/beach.jpg", ByteArray(500) { it.toByte() })
        val main = SignIn.signIn(name, "secret")
        val list = filesTab(main, "beach.jpg")

        pressRow(list, "beach.jpg")
        shown(main, R.id.btn_to_share).performClick()
        SignIn.idle()
        val dialog = main.supportFragmentManager.findFragmentByTag("shareDialog") as ShareDialogFragment
        dialog.requireDialog().window!!.decorView.findViewById<View>(R.id.tv_share_copy_link).performClick()

        until("the link copied") { ClipboardUtils.getText()?.toString().orEmpty().contains("/s/1") }
        val share = AppServer.area(ShareArea::class.java).sharesOf(user).single()
        assertEquals(listOf("/beach.jpg"), share.paths)
        assertEquals(AppServer.url() + "/s/1" + share.surl, ClipboardUtils.getText().toString())
    }

    private fun views(root: View): List<View> =
        listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

    private fun fragments(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    private fun shown(main: MainActivity, id: Int): View = views(main.window.decorView).first { it.id == id && it.isShown }

    /** Opens the Files tab and waits until its list shows the names. */
    private fun filesTab(main: MainActivity, vararg expected: String): ListView {
        until("the main screen's tabs") { views(main.window.decorView).any { it.tag?.javaClass?.simpleName == "TabItem" } }
        views(main.window.decorView).first { it.tag?.javaClass?.simpleName == "TabItem" && it.tag.toString() == "File" }.performClick()
        var list: ListView? = null
        until("the Files tab lists ${expected.toList()}") {
            list = fragments(main.supportFragmentManager).filterIsInstance<NewBaseFileFragment>()
                .lastOrNull { it.isResumed && it.view?.isShown == true }?.view?.findViewById(R.id.listview)
            names(list).sorted() == expected.sorted()
        }
        return list!!
    }

    private fun names(list: ListView?): List<String> {
        list ?: return emptyList()
        val adapter = (list.adapter as HeaderViewListAdapter).wrappedAdapter
        return (0 until adapter.count).map { adapter.getView(it, null, list).findViewById<TextView>(R.id.text1).text.toString() }
    }

    /** Long-presses the row that shows the name (the list goes to its edit mode with the row selected). */
    private fun pressRow(list: ListView, name: String) {
        val position = names(list).indexOf(name) + list.headerViewsCount
        list.onItemLongClickListener.onItemLongClick(list, list.adapter.getView(position, null, list), position, list.adapter.getItemId(position))
        SignIn.idle()
    }
}
