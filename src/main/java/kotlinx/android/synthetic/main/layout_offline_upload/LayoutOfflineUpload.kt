package kotlinx.android.synthetic.main.layout_offline_upload

import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.valnetec.drive.R

// The views of layout_offline_upload, looked up in the fragment's view.

val Fragment.view_pager: ViewPager get() = requireView().findViewById(R.id.view_pager)

val Fragment.rg_tabs: RadioGroup get() = requireView().findViewById(R.id.rg_tabs)

val Fragment.tv_question: TextView get() = requireView().findViewById(R.id.tv_question)

val Fragment.app_bar_layout: AppBarLayout get() = requireView().findViewById(R.id.app_bar_layout)

val Fragment.img_query: ImageView get() = requireView().findViewById(R.id.img_query)

val Fragment.text2: TextView get() = requireView().findViewById(R.id.text2)
