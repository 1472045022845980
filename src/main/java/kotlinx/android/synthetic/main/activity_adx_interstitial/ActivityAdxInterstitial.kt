package kotlinx.android.synthetic.main.activity_adx_interstitial

import android.app.Activity
import android.widget.ImageView
import android.widget.ProgressBar
import com.torsavio.united.international.ads.adx.widget.AdxWebView
import com.valnetec.drive.R

/* The views of activity_adx_interstitial.xml, as the synthetic-view plugin would expose them. */

internal val Activity.webView: AdxWebView get() = findViewById(R.id.webView)

val Activity.progressBar: ProgressBar get() = findViewById(R.id.progressBar)

val Activity.ivClose: ImageView get() = findViewById(R.id.ivClose)
