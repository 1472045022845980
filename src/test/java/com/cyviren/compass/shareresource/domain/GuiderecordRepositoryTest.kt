package com.cyviren.compass.shareresource.domain

import com.cyviren.compass.dynamic.business.db.shareresource.model.ShareResourceGuideRecord
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** When a guide was last shown for a shared resource, kept per user in the share-resource provider. */
@RunWith(RobolectricTestRunner::class)
class GuiderecordRepositoryTest {
    @Test
    fun guideRecordsAreStoredUpdatedAndClearedPerUser() {
        val context = RuntimeEnvironment.getApplication()
        val records = GuiderecordRepository(context, "uid-1")
        records.insertGuiderecord(ShareResourceGuideRecord(42L, 1, 1000L))
        records.updateGuiderecordByShareResId(42L, 2000L)

        val record = records.getGuiderecordByShareResId(42L, 1)!!
        assertEquals(2000L, record.appearedDate)
        assertNull(GuiderecordRepository(context, "uid-2").getGuiderecordByShareResId(42L, 1))

        records.clearGuiderecords()
        assertNull(records.getGuiderecordByShareResId(42L, 1))
    }
}
