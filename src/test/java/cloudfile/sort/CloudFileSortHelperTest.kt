package cloudfile.sort

import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract.FilesContract
import com.jaldevel.drive.kernel.BaseShellApplication
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The two-mode sort menu and the eight sort types share one stored setting. */
@RunWith(RobolectricTestRunner::class)
@Config(application = CloudFileSortHelperTest.ShellApp::class)
class CloudFileSortHelperTest {

    class ShellApp : BaseShellApplication()

    @Test
    fun modeZeroSortsByNameAndAnyOtherModeByTime() {
        val helper = CloudFileSortHelper()
        assertEquals(1, helper.getSortMode())
        assertEquals(FilesContract.SORT_BY_TIME_DESC, helper.getSortOrder())

        helper.setSortMode(0)
        assertEquals(0, CloudFileSortHelper().getSortMode())
        assertEquals(FilesContract.SORT_BY_NAME_ASC, CloudFileSortHelper().getSortOrder())

        helper.setSortMode(1)
        assertEquals(1, helper.getSortMode())
        assertEquals(FilesContract.SORT_BY_TIME_DESC, helper.getSortRuleByMode(1))
        assertEquals(FilesContract.SORT_BY_NAME_ASC, helper.getSortRuleByMode(0))
    }
}
