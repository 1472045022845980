/*
 * Makes paging data sources through the given lambda and invalidates the current one when content
 * under a watched Uri changes. Each new source is posted to dataSourceLiveData, where the
 * main-thread handler and invalidateNow find it. Observer changes go through scheduleInvalidate,
 * and the shared state decides whether that queues a delayed invalidation.
 */
package com.cyviren.compass.business.widget.paging

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import com.torsavio.kotlin.extension.Tag
import java.util.concurrent.atomic.AtomicInteger

@Tag("DataSourceFactory")
class ObservingDataSourceFactory<V>(
    private val context: Context,
    private val getDataSource: (ObservingDataSourceFactory<V>) -> DataSource<Int, V>
) : DataSource.Factory<Int, V>() {
    /**
     * Runs on the main thread: message 1 invalidates whichever source dataSourceLiveData holds,
     * and does nothing if it holds none.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        /**
         * 接收消息
         */
        override fun dispatchMessage(msg: Message) {
            when (msg.what) {
                1 -> {
                    dataSourceLiveData.value?.invalidate()
                }
            }
        }

    }

    var delayMs = 5000L
    var enabled = true

    /**
     * 0: 空闲状态
     * 1: 准备进行invalidate
     * 2: invalidate一直被延迟
     */
    val state = AtomicInteger(0)

    private val observer = object : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun deliverSelfNotifications(): Boolean {
            return true
        }

        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            scheduleInvalidate()
        }

    }

    val dataSourceLiveData: MutableLiveData<DataSource<Int, V>> = MutableLiveData()

    fun observeUri(uri: Uri, invalidateImmediately: Boolean) {
        // Unregistering first drops any earlier Uri, so only the latest one is watched.
        context.contentResolver.unregisterContentObserver(observer)
        if (invalidateImmediately) {
            invalidateNow()
        } else {
            scheduleInvalidate()
        }
        context.contentResolver.registerContentObserver(uri, true, observer)
    }

    override fun create(): DataSource<Int, V> {
        state.set(0)
        return getDataSource(this).also {
            // postValue delivers later on the main thread, so value can still show the previous
            // source right after create returns.
            dataSourceLiveData.postValue(it)
        }
    }

    fun scheduleInvalidate() {
        // getAndSet stores 2 every time; the delayed message is queued only if the old value was
        // 1, replacing any pending one, and state then goes back to 0.
        if (state.getAndSet(2) == 1) {
            state.set(0)
            handler.removeMessages(1)
            handler.sendEmptyMessageDelayed(1, delayMs)
        }
    }

    fun invalidateNow() {
        state.set(0)
        handler.removeMessages(1)
        dataSourceLiveData.value?.invalidate()
    }
}
