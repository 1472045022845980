package com.cyviren.compass.safebox.viewmodel

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SafeBoxPwdModifyViewModelTest {

    private val viewModel = SafeBoxPwdModifyViewModel(RuntimeEnvironment.getApplication())

    @Test
    fun matchingSecondEntryIsConfirmed() {
        viewModel.onPwdInputComplete("1234")
        assertEquals(true, viewModel.getInputNewPwdLiveData().value)
        assertNull(viewModel.getPwdConfirmLiveData().value)
        viewModel.onPwdInputComplete("1234")
        assertEquals("1234", viewModel.getPwdConfirmLiveData().value)
    }

    @Test
    fun differentSecondEntryStartsOver() {
        viewModel.onPwdInputComplete("1234")
        viewModel.onPwdInputComplete("4321")
        assertEquals(true, viewModel.getPwdDifferentLiveData().value)
        assertNull(viewModel.getPwdConfirmLiveData().value)
        // The next entry is a first entry again, so repeating the second one confirms nothing.
        viewModel.onPwdInputComplete("4321")
        assertNull(viewModel.getPwdConfirmLiveData().value)
        viewModel.onPwdInputComplete("4321")
        assertEquals("4321", viewModel.getPwdConfirmLiveData().value)
    }

    @Test
    fun resetDropsTheFirstEntry() {
        viewModel.onPwdInputComplete("1234")
        viewModel.resetInput()
        viewModel.onPwdInputComplete("5678")
        viewModel.onPwdInputComplete("5678")
        assertEquals("5678", viewModel.getPwdConfirmLiveData().value)
        assertTrue(viewModel.getPwdDifferentLiveData().value == null)
    }
}
