package kotlinx.android.synthetic.main.fragment_radar_receiving_layout

import android.widget.TextView
import androidx.fragment.app.Fragment
import com.airbnb.lottie.LottieAnimationView
import com.valnetec.drive.R

// View accessors of layout fragment_radar_receiving_layout, for the fragment that shows it.

val Fragment.lottie_radar_searching: LottieAnimationView get() = requireView().findViewById(R.id.lottie_radar_searching)
val Fragment.loadingTv: TextView get() = requireView().findViewById(R.id.loadingTv)
val Fragment.retryTv: TextView get() = requireView().findViewById(R.id.retryTv)
