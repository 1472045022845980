package kotlinx.android.synthetic.main.fragment_radar_result

import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R

// View accessors of layout fragment_radar_result, for the fragment that shows it.

val Fragment.rv_cards: RecyclerView get() = requireView().findViewById(R.id.rv_cards)
val Fragment.tv_count_hint: TextView get() = requireView().findViewById(R.id.tv_count_hint)
val Fragment.tv_guide: TextView get() = requireView().findViewById(R.id.tv_guide)
val Fragment.tv_title: TextView get() = requireView().findViewById(R.id.tv_title)
