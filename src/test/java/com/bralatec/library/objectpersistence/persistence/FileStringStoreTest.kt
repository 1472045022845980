package com.bralatec.library.objectpersistence.persistence

import com.bralatec.library.objectpersistence.ObjectStore
import com.bralatec.library.objectpersistence.repository.ObjectRepository
import com.bralatec.library.objectpersistence.repository.StringRepository
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers

/** The files under ObjectStore (as Account keeps its account JSON there), read again at the app's next start. */
@RunWith(RobolectricTestRunner::class)
class FileStringStoreTest {

    /** As in a new process: the repositories (singletons that the sandbox keeps) hold nothing in memory. */
    private fun newProcess() {
        ReflectionHelpers.setStaticField(ObjectRepository::class.java, "instance", null)
        ReflectionHelpers.setStaticField(StringRepository::class.java, "instance", null)
    }

    @Test
    fun aTextOverOneKilobyteWithChineseAndAccentsReadsBackAtTheNextStart() {
        val app = RuntimeEnvironment.getApplication()
        val text = (1..60).joinToString(" ") { "第${it}张照片 Zoë 张伟" }
        newProcess()
        assertEquals(0, ObjectStore(app).put("account_info_catch_key", text))

        newProcess()
        assertEquals(text, ObjectStore(app).get("account_info_catch_key", String::class.java))
    }
}
