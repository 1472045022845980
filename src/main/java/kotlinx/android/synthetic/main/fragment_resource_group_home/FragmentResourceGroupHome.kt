package kotlinx.android.synthetic.main.fragment_resource_group_home

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.google.android.material.appbar.AppBarLayout
import com.valnetec.drive.R

// View accessors of layout fragment_resource_group_home, for the fragment that shows it (valid
// between onCreateView and onDestroyView; bottom_empty_view is null outside of it).

val Fragment.appBarLayout: AppBarLayout get() = requireView().findViewById(R.id.appBarLayout)
val Fragment.ll_top_layout: LinearLayout get() = requireView().findViewById(R.id.ll_top_layout)
val Fragment.cl_topic_card: View get() = requireView().findViewById(R.id.cl_topic_card)
val Fragment.topic1: View get() = requireView().findViewById(R.id.topic1)
val Fragment.topic2: View get() = requireView().findViewById(R.id.topic2)
val Fragment.topic_line: View get() = requireView().findViewById(R.id.topic_line)
val Fragment.tv_more_topic: TextView get() = requireView().findViewById(R.id.tv_more_topic)
val Fragment.cl_question_feed_card: ConstraintLayout get() = requireView().findViewById(R.id.cl_question_feed_card)
val Fragment.tv_resource_num: TextView get() = requireView().findViewById(R.id.tv_resource_num)
val Fragment.viewflipper_question: ViewFlipper get() = requireView().findViewById(R.id.viewflipper_question)
val Fragment.riv_img_1: ImageView get() = requireView().findViewById(R.id.riv_img_1)
val Fragment.riv_img_2: ImageView get() = requireView().findViewById(R.id.riv_img_2)
val Fragment.riv_img_3: ImageView get() = requireView().findViewById(R.id.riv_img_3)
val Fragment.riv_img_4: ImageView get() = requireView().findViewById(R.id.riv_img_4)
val Fragment.fl_radar_card: FrameLayout get() = requireView().findViewById(R.id.fl_radar_card)
val Fragment.cl_group: ConstraintLayout get() = requireView().findViewById(R.id.cl_group)
val Fragment.tab_discover: TextView get() = requireView().findViewById(R.id.tab_discover)
val Fragment.tab_discover_underline: View get() = requireView().findViewById(R.id.tab_discover_underline)
val Fragment.tab_joined: TextView get() = requireView().findViewById(R.id.tab_joined)
val Fragment.tab_joined_underline: View get() = requireView().findViewById(R.id.tab_joined_underline)
val Fragment.bottom_empty_view: View? get() = view?.findViewById(R.id.bottom_empty_view)
