package kotlinx.android.synthetic.main.fragment_request_resource

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import com.valnetec.drive.R

// View accessors of layout fragment_request_resource, for the fragment that shows it (valid
// between onCreateView and onDestroyView).

val Fragment.tv_title: TextView get() = requireView().findViewById(R.id.tv_title)
val Fragment.iv_close: ImageView get() = requireView().findViewById(R.id.iv_close)
val Fragment.tv_check_record: TextView get() = requireView().findViewById(R.id.tv_check_record)
val Fragment.riv_avatar: ImageView get() = requireView().findViewById(R.id.riv_avatar)
val Fragment.tv_hello: TextView get() = requireView().findViewById(R.id.tv_hello)
val Fragment.tv_hint: TextView get() = requireView().findViewById(R.id.tv_hint)
val Fragment.et_request: EditText get() = requireView().findViewById(R.id.et_request)
val Fragment.tv_limit: TextView get() = requireView().findViewById(R.id.tv_limit)
val Fragment.tv_request_container: TextView get() = requireView().findViewById(R.id.tv_request_container)
val Fragment.group_request: Group get() = requireView().findViewById(R.id.group_request)
val Fragment.riv_assistant_avatar: ImageView get() = requireView().findViewById(R.id.riv_assistant_avatar)
val Fragment.tv_assistant_name: TextView get() = requireView().findViewById(R.id.tv_assistant_name)
val Fragment.tv_request_result_desc: TextView get() = requireView().findViewById(R.id.tv_request_result_desc)
val Fragment.tv_request_other: TextView get() = requireView().findViewById(R.id.tv_request_other)
val Fragment.group_request_success: Group get() = requireView().findViewById(R.id.group_request_success)
val Fragment.cl_question_feed_card: ConstraintLayout get() = requireView().findViewById(R.id.cl_question_feed_card)
val Fragment.tv_question_1: TextView get() = requireView().findViewById(R.id.tv_question_1)
val Fragment.tv_answer_resource_count1: TextView get() = requireView().findViewById(R.id.tv_answer_resource_count1)
val Fragment.line2: View get() = requireView().findViewById(R.id.line2)
val Fragment.tv_question_2: TextView get() = requireView().findViewById(R.id.tv_question_2)
val Fragment.tv_answer_resource_count2: TextView get() = requireView().findViewById(R.id.tv_answer_resource_count2)
val Fragment.group_question: Group get() = requireView().findViewById(R.id.group_question)
