package kotlinx.android.synthetic.main.widget_fast_scroller.view

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.valnetec.drive.R

// View accessors of layout widget_fast_scroller, for the view it is inflated into (FastScroller).

val View.fastscroll_scrollbar: View get() = findViewById(R.id.fastscroll_scrollbar)
val View.tv_date: TextView get() = findViewById(R.id.tv_date)
val View.ll_date: FrameLayout get() = findViewById(R.id.ll_date)
