package com.jaldevel.drive.db.cloudfile

import com.jaldevel.drive.kernel.architecture.db.IOpenable
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CloudFileContentProviderTest {

    /** The table provider made on a worker thread (not the main one) is handed back to its maker. */
    @Test
    fun aProviderMadeOffTheMainThreadIsReturned() {
        var provider: CloudFileContentProvider? = null
        val maker = Thread { provider = CloudFileContentProvider(IOpenable { null }, ThreadLocal<Boolean>()) }
        maker.isDaemon = true
        maker.start()
        maker.join(5_000)

        assertNotNull(provider)
    }
}
