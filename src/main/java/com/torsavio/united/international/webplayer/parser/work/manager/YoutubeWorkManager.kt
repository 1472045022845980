/*
 * Keeps a process-wide list of IYoutubeWork items so they can be cancelled or released together,
 * and lazily creates one Handler on the main looper.
 */
package com.torsavio.united.international.webplayer.parser.work.manager

import android.os.Handler
import android.os.Looper
import com.torsavio.united.international.webplayer.parser.work.base.IYoutubeWork
import java.util.concurrent.CopyOnWriteArrayList

object YoutubeWorkManager {

    val mainThreadHandler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }

    /**
     * Iteration works on a snapshot, so a work added while cancelAll or releaseAll loops is not
     * cancelled but is still dropped by clear().
     */
    private val works = CopyOnWriteArrayList<IYoutubeWork>()

    fun addWork(work: IYoutubeWork) = works.add(work)

    fun cancelAll() {
        works.forEach { it.cancel() }
        works.clear()
    }

    fun releaseAll() {
        works.forEach { it.release() }
        works.clear()
    }

    fun removeWork(work: IYoutubeWork) = works.remove(work)

}
