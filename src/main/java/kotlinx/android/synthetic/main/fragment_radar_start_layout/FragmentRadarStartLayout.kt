package kotlinx.android.synthetic.main.fragment_radar_start_layout

import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R

// View accessors of layout fragment_radar_start_layout, for the fragment that shows it.

val Fragment.recyclerView: RecyclerView get() = requireView().findViewById(R.id.recyclerView)
val Fragment.startTv: TextView get() = requireView().findViewById(R.id.startTv)
