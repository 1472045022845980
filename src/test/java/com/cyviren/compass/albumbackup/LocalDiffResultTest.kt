package com.cyviren.compass.albumbackup

import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LocalDiffResultTest {

    @Test
    fun diffCrossesAParcelWithFilesToBackUpAndPathsToDelete() {
        val diff = LocalDiffResult()
        diff.insertList.add(MediaFile("/sdcard/DCIM/Camera/a.jpg", 1_600_000L).apply { fileSize = 2048 })
        diff.insertList.add(MediaFile("/sdcard/DCIM/Camera/b.mp4"))
        diff.deleteList.add("/sdcard/DCIM/Camera/gone.jpg")

        val parcel = Parcel.obtain()
        diff.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val copy = LocalDiffResult.CREATOR.createFromParcel(parcel)
        parcel.recycle()

        assertEquals(2, copy.size)
        val first = copy.insertList[0]
        assertEquals("/sdcard/DCIM/Camera/a.jpg", first.localPath)
        assertEquals(1_600_000L, first.lmtime)
        assertEquals(2048L, first.fileSize)
        assertEquals(0L, copy.insertList[1].lmtime)
        assertEquals(listOf("/sdcard/DCIM/Camera/gone.jpg"), copy.deleteList)
    }

    @Test
    fun clearDropsOnlyTheFilesToBackUp() {
        val diff = LocalDiffResult()
        diff.insertList.add(MediaFile("/a.jpg", 1))
        diff.deleteList.add("/b.jpg")

        diff.clear()

        assertEquals(0, diff.size)
        assertEquals(1, diff.deleteList.size)
        diff.insertList = null
        assertEquals(0, diff.size)
    }
}
