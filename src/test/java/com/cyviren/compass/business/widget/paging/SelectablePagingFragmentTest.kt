package com.cyviren.compass.business.widget.paging

import android.app.Application
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.valnetec.drive.R
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The list's views that its screens turn on and off, once the fragment is back from the back stack. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SelectablePagingFragmentTest {

    @Test
    fun viewsAreTheShownOnesAfterReturningFromTheBackStack() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val manager = activity.supportFragmentManager
        val fragment = SelectablePagingFragment<PageDelayProvider>()
        manager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // read once while the first view is shown
        fragment.pullRefreshLayout.enablePushEvent(false)
        fragment.recyclerView.itemAnimator = null

        manager.beginTransaction().replace(android.R.id.content, Fragment()).addToBackStack(null).commit()
        manager.executePendingTransactions()
        manager.popBackStackImmediate()

        val shown = fragment.requireView()
        assertSame(shown.findViewById<View>(R.id.pull_refresh_layout), fragment.pullRefreshLayout)
        assertSame(shown.findViewById<View>(R.id.rv_list), fragment.recyclerView)
    }
}
