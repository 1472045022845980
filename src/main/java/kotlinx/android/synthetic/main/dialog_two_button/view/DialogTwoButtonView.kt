package kotlinx.android.synthetic.main.dialog_two_button.view

import android.view.View
import android.widget.TextView
import com.valnetec.drive.R

// View accessors of layout dialog_two_button, for the view inflated from it.

val View.tv_title: TextView get() = findViewById(R.id.tv_title)
val View.btn_confirm: TextView get() = findViewById(R.id.btn_confirm)
val View.btn_cancel: TextView get() = findViewById(R.id.btn_cancel)
