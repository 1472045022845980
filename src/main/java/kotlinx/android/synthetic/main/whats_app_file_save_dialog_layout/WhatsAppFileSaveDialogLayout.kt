package kotlinx.android.synthetic.main.whats_app_file_save_dialog_layout

import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.cyviren.compass.ui.view.SaveChooseLayout
import com.valnetec.drive.R

// The views of whats_app_file_save_dialog_layout, looked up in the dialog fragment's view.

val Fragment.save_choose: SaveChooseLayout get() = requireView().findViewById(R.id.save_choose)

val Fragment.saveTv: TextView get() = requireView().findViewById(R.id.saveTv)

val Fragment.ic_close: ImageView get() = requireView().findViewById(R.id.ic_close)
