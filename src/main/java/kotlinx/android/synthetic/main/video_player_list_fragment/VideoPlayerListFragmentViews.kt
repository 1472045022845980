// View accessors of layout video_player_list_fragment (what the kotlin-android-extensions plugin generated), for the files that import them.
package kotlinx.android.synthetic.main.video_player_list_fragment

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R

val Fragment.rv: RecyclerView get() = requireView().findViewById(R.id.rv)
