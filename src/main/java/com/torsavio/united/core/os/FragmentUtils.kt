package com.torsavio.united.core.os

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.torsavio.united.core.debug.reportException

/**
 * Exception safe version of common fragment operations.
 *
 * Pending transactions of the fragment manager are executed synchronously.
 */

/**
 * replaces fragment in current activity
 */
fun FragmentActivity.replaceFragment(fragment: Fragment, containerViewId: Int) {
    val fm = supportFragmentManager
    try {
        // Allows the commit after the state is saved instead of throwing; the change may then be
        // lost if the activity is restored.
        fm.beginTransaction().replace(containerViewId, fragment).commitAllowingStateLoss()
        // Runs the transaction now, so the fragment is already in its new state when this returns.
        fm.executePendingTransactions()
    } catch (e: Exception) {
        // Any failure is reported and swallowed; the caller gets no signal that nothing changed.
        reportException(e, "com.torsavio.united.core.os.Fragment")
    }
}

/**
 * hides fragment in current activity
 */
fun FragmentActivity.hideFragment(fragment: Fragment) {
    val fm = supportFragmentManager
    try {
        fm.beginTransaction().hide(fragment).commitAllowingStateLoss()
        fm.executePendingTransactions()
    } catch (e: Exception) {
        reportException(e, "com.torsavio.united.core.os.Fragment")
    }
}

/**
 * shows a fragment that is already attached to the container, think of it as a pair method of hideFragment
 */
fun FragmentActivity.showFragment(fragment: Fragment) {
    val fm = supportFragmentManager
    try {
        fm.beginTransaction().show(fragment).commitAllowingStateLoss()
        fm.executePendingTransactions()
    } catch (e: Exception) {
        reportException(e, "com.torsavio.united.core.os.Fragment")
    }
}

/**
 * removes fragment from current activity
 */
fun FragmentActivity.removeFragment(fragment: Fragment) {
    val fm = supportFragmentManager
    try {
        fm.beginTransaction().remove(fragment).commitAllowingStateLoss()
        fm.executePendingTransactions()
    } catch (e: Exception) {
        reportException(e, "com.torsavio.united.core.os.Fragment")
    }
}

/**
 * adds a fragment to container of current activity
 */
fun FragmentActivity.addFragment(fragment: Fragment, containerViewId: Int) {
    val fm = supportFragmentManager
    try {
        fm.beginTransaction().add(containerViewId, fragment).commitAllowingStateLoss()
        fm.executePendingTransactions()
    } catch (e: Exception) {
        reportException(e, "com.torsavio.united.core.os.Fragment")
    }
}

/**
 * add fragment to current activity with tag for later retrieval.
 */
fun FragmentActivity.addFragmentWithTag(fragment: Fragment, containerViewId: Int, tag: String) {
    val fm = supportFragmentManager
    try {
        fm.beginTransaction().add(containerViewId, fragment, tag)
            .commitAllowingStateLoss()
        fm.executePendingTransactions()
    } catch (e: Exception) {
        reportException(e, "com.torsavio.united.core.os.Fragment")
    }
}

/**
 * Fetches fragment associated with tag if exists.
 */
fun FragmentActivity.findFragment(tag: String): Fragment? {
    return supportFragmentManager.findFragmentByTag(tag)
}

/**
 * Shows dialog fragment in the activity.
 * The fragment manager finds the first instance of fragment with given tag.
 * Removes it first and then shows a new fragment mapped to this tag.
 */
fun FragmentActivity.showDialogFragment(fragment: DialogFragment, tag: String) {
    // The removal runs synchronously, so the old dialog is gone before the new one is committed
    // under the same tag. Only the first match is removed.
    supportFragmentManager.findFragmentByTag(tag)?.let {
        removeFragment(it)
    }
    // show() commits its own transaction outside any try block, so its exceptions reach the
    // caller.
    fragment.show(supportFragmentManager, tag)
}

/**
 * The same operations in the static form that Java and `FragmentUtils.x(activity, ...)` callers use.
 */
object FragmentUtils {
    @JvmStatic
    fun replaceFragment(activity: FragmentActivity, fragment: Fragment, containerViewId: Int) =
        activity.replaceFragment(fragment, containerViewId)

    @JvmStatic
    fun hideFragment(activity: FragmentActivity, fragment: Fragment) = activity.hideFragment(fragment)

    @JvmStatic
    fun showFragment(activity: FragmentActivity, fragment: Fragment) = activity.showFragment(fragment)

    @JvmStatic
    fun removeFragment(activity: FragmentActivity, fragment: Fragment) = activity.removeFragment(fragment)

    @JvmStatic
    fun addFragment(activity: FragmentActivity, fragment: Fragment, containerViewId: Int) =
        activity.addFragment(fragment, containerViewId)

    @JvmStatic
    fun addFragment(activity: FragmentActivity, fragment: Fragment, containerViewId: Int, tag: String) =
        activity.addFragmentWithTag(fragment, containerViewId, tag)

    @JvmStatic
    fun addFragmentWithTag(activity: FragmentActivity, fragment: Fragment, containerViewId: Int, tag: String) =
        activity.addFragmentWithTag(fragment, containerViewId, tag)

    @JvmStatic
    fun findFragment(activity: FragmentActivity, tag: String): Fragment? = activity.findFragment(tag)

    @JvmStatic
    fun findFragmentByTag(activity: FragmentActivity, tag: String): Fragment? = activity.findFragment(tag)

    @JvmStatic
    fun showDialogFragment(activity: FragmentActivity, fragment: DialogFragment, tag: String) =
        activity.showDialogFragment(fragment, tag)

    @JvmStatic
    fun showDialog(activity: FragmentActivity, fragment: DialogFragment, tag: String) =
        activity.showDialogFragment(fragment, tag)
}

/** removeFragment in the two-argument form its callers use. */
@JvmName("removeFragmentFrom")
fun removeFragment(activity: FragmentActivity, fragment: Fragment) = activity.removeFragment(fragment)
