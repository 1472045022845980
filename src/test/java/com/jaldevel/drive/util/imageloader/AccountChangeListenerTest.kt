package com.jaldevel.drive.util.imageloader

import android.graphics.Bitmap
import android.os.Looper
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool
import com.cyviren.compass.account.Account
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A logout drops the images held in memory, so the next account sees none of the last one's. */
@RunWith(RobolectricTestRunner::class)
class AccountChangeListenerTest {
    @Test
    fun logoutClearsTheImageMemoryCache() {
        val context = RuntimeEnvironment.getApplication()
        val pool = Glide.get(context).bitmapPool as LruBitmapPool
        pool.put(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888))
        assertTrue(pool.currentSize > 0)

        Account.logout(context)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(0L, pool.currentSize)
    }
}
