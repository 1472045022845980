package com.cyviren.compass.home

import com.valnetec.drive.R
import com.valnetec.drive.host.SignIn
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The home page of a signed-in user: its cards instead of the loading view. */
@RunWith(RobolectricTestRunner::class)
class HomePageTest {

    @Test
    fun theHomePageShowsTheSpaceCardAndTheFeedCard() {
        val main = SignIn.signIn()
        val root = main.window.decorView
        SignIn.waitFor("the space card") { SignIn.findText(root, main.getString(R.string.share_home)) != null }
        SignIn.waitFor("the feed card") { SignIn.findText(root, main.getString(R.string.home_card_see_all)) != null }
        assertNull(SignIn.findText(root, main.getString(R.string.empty_view_loading_text)))
    }
}
