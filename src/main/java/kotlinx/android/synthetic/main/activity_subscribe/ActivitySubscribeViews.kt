// View accessors of layout activity_subscribe (what the kotlin-android-extensions plugin generated), for the files that import them.
package kotlinx.android.synthetic.main.activity_subscribe

import android.app.Activity
import android.widget.LinearLayout
import android.widget.TextView
import com.cyviren.compass.ui.widget.titlebar.CommonTitleBar
import com.torsavio.united.widget.HorizontalScrollPage
import com.valnetec.drive.R

val Activity.titlebar: CommonTitleBar get() = findViewById(R.id.titlebar)
val Activity.scrollPage: HorizontalScrollPage get() = findViewById(R.id.scrollPage)
val Activity.banner_indicator: LinearLayout get() = findViewById(R.id.banner_indicator)
val Activity.tv7DayFreeUse: TextView get() = findViewById(R.id.tv7DayFreeUse)
val Activity.tv7DayFreeUseInfo: TextView get() = findViewById(R.id.tv7DayFreeUseInfo)
val Activity.tvTag: TextView get() = findViewById(R.id.tvTag)
val Activity.tvSubscribe: TextView get() = findViewById(R.id.tvSubscribe)
val Activity.tvSubscribeInfo: TextView get() = findViewById(R.id.tvSubscribeInfo)
val Activity.tvAutomaticTerms: TextView get() = findViewById(R.id.tvAutomaticTerms)
val Activity.tvAgreementInfo: TextView get() = findViewById(R.id.tvAgreementInfo)
