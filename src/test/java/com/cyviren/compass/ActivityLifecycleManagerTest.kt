package com.cyviren.compass

import android.app.Activity
import android.app.Application
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ActivityLifecycleManagerTest {

    interface PipPage

    class PipActivity : Activity(), PipPage

    private val manager = ActivityLifecycleManager()
    private val created = mutableListOf<Activity>()

    private fun create(activity: Activity): Activity {
        manager.onActivityCreated(activity, null)
        created.add(activity)
        return activity
    }

    /** The list and the started count are static: what other test classes of this sandbox left behind is gone first. */
    @Before
    fun setUp() {
        ActivityLifecycleManager.getActivities().toList().forEach { manager.onActivityDestroyed(it) }
        ActivityLifecycleManager::class.java.getDeclaredField("startedCount").apply { isAccessible = true }.setInt(null, 0)
    }

    @After
    fun tearDown() {
        created.forEach { manager.onActivityDestroyed(it) }
    }

    @Test
    fun theTopActivityIsTheLatestLiveOne() {
        val home = create(Robolectric.buildActivity(Activity::class.java).get())
        val detail = create(Robolectric.buildActivity(Activity::class.java).get())
        val tops = mutableListOf<Activity?>()
        val listener = object : ActivityLifecycleManager.TopActivityChangeListener {
            override fun onTopActivityChanged(activity: Activity?) {
                tops.add(activity)
            }
        }
        ActivityLifecycleManager.addTopActivityChangeListener(listener)

        assertSame(detail, ActivityLifecycleManager.getTopActivity())
        assertEquals(listOf(home, detail), ActivityLifecycleManager.getActivities())

        manager.onActivityDestroyed(detail)
        assertSame(home, ActivityLifecycleManager.getCurrentActivity())
        manager.onActivityDestroyed(home)
        assertNull(ActivityLifecycleManager.getTopActivity())
        assertEquals(listOf(home, null), tops)
        ActivityLifecycleManager.removeTopActivityChangeListener(listener)
    }

    @Test
    fun theAppIsForegroundWhileAnyActivityIsStarted() {
        val first = create(Robolectric.buildActivity(Activity::class.java).get())
        val second = create(Robolectric.buildActivity(Activity::class.java).get())
        val changes = mutableListOf<Boolean>()
        val listener = AppVisibilityListener { changes.add(it) }
        ActivityLifecycleManager.addAppVisibilityListener(listener)

        manager.onActivityStarted(first)
        manager.onActivityStarted(second)
        manager.onActivityStopped(first)
        assertTrue(ActivityLifecycleManager.isAppForeground())
        manager.onActivityStopped(second)
        assertFalse(ActivityLifecycleManager.isForeground())

        assertEquals(listOf(true, false), changes)
        ActivityLifecycleManager.removeAppVisibilityListener(listener)
    }

    @Test
    fun finishingByTypeFinishesOnlyThoseActivities() {
        val plain = create(Robolectric.buildActivity(Activity::class.java).get())
        val pip = create(Robolectric.buildActivity(PipActivity::class.java).get())

        ActivityLifecycleManager.finishActivitiesOf(PipPage::class.java)

        assertTrue(pip.isFinishing)
        assertFalse(plain.isFinishing)
    }
}
