package com.valnetec.drive.account

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.valnetec.drive.host.SignIn
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The steps these tests share: the next screen the app starts, and what a screen shows. */
object Screens {
    /** The next screen named [what] that the app starts (others it starts meanwhile are passed over). */
    fun nextStarted(what: String): Intent {
        var intent: Intent? = null
        val passed = mutableListOf<String?>()
        try {
            SignIn.waitFor(what) {
                intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
                intent?.let { passed += it.component?.className?.substringAfterLast('.') }
                intent != null && intent!!.component?.className?.substringAfterLast('.') == what
            }
        } catch (e: AssertionError) {
            throw AssertionError("${e.message} (started meanwhile: $passed)")
        }
        return intent!!
    }

    /** The next screen the app asked for, once started, checked to be [what]. */
    fun open(what: String): Activity {
        nextStarted(what)
        var screen: Activity? = null
        SignIn.waitFor(what) { screen = SignIn.screens().lastOrNull { it.javaClass.simpleName == what }; screen != null }
        SignIn.idle()
        return screen!!
    }

    /** The user leaves the screen (back to the one below): it stops and is destroyed. */
    fun leave(screen: Activity) {
        SignIn.destroy(screen)
        SignIn.idle()
    }

    /** The user comes back to the screen from one it opened: it is stopped, then started again. */
    fun comeBack(screen: Activity) {
        SignIn.controllerOf(screen).pause().stop().restart().start().resume()
        SignIn.idle()
    }

    /** The view and all views under it. */
    fun views(root: View): List<View> =
        listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

    /** The texts of the views (laid out as on a phone) that match. */
    fun texts(root: View, match: (TextView) -> Boolean = { true }): List<String> {
        val spec = { px: Int -> View.MeasureSpec.makeMeasureSpec(px, View.MeasureSpec.EXACTLY) }
        if (root.parent == null || root.rootView === root) {
            root.measure(spec(1080), spec(1920))
            root.layout(0, 0, 1080, 1920)
        }
        val found = mutableListOf<String>()
        fun walk(v: View) {
            if (v is TextView && match(v)) found += v.text.toString()
            if (v is ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) }
        }
        walk(root)
        return found
    }
}
