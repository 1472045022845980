package kotlinx.android.synthetic.main.item_feed_question_flipper.view

import android.view.View
import android.widget.TextView
import com.valnetec.drive.R

// View accessors of layout item_feed_question_flipper, on a view inflated from it.

val View.tv_question: TextView get() = findViewById(R.id.tv_question)
val View.tv_answer_resource_count: TextView get() = findViewById(R.id.tv_answer_resource_count)
