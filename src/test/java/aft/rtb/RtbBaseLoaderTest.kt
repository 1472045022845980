package aft.rtb

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import com.jallevio.ads.AdError
import com.jallevio.request.AdRequest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo

/** An ad load needs a connection first, then a placement: without either it ends with that error and starts nothing. */
@RunWith(RobolectricTestRunner::class)
class RtbBaseLoaderTest {

    private class Loader(context: Context) : RtbBaseLoader(context, "") {
        val errors = mutableListOf<AdError>()
        val started get() = startTime
        override fun checkAndLoad(load: Boolean) = false
        override fun onLoadStart() {}
        override fun start() {}
        override fun createRequest(): AdRequest? = null
        override fun notifyError(error: AdError) {
            errors += error
        }
    }

    @Test
    fun offlineEndsWithNetworkErrorAndOnlineWithoutPlacementWithParameterError() {
        val context = RuntimeEnvironment.getApplication()
        val cm = context.getSystemService(ConnectivityManager::class.java)
        val loader = Loader(context)

        shadowOf(cm).setActiveNetworkInfo(null)
        loader.load()
        assertEquals(listOf(AdError.NETWORK_ERROR), loader.errors)

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, wifi)
        loader.load()
        assertEquals(listOf(AdError.NETWORK_ERROR, AdError.PARAMETER_ERROR), loader.errors)
        assertEquals(0L, loader.started)
    }
}
