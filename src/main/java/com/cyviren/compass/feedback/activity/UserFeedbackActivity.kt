package com.cyviren.compass.feedback.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.torsavio.kotlin.service.Result
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.feedback.adapter.FeedbackPhotoAdapter
import com.cyviren.compass.feedback.domain.QuestionType
import com.cyviren.compass.feedback.domain.SelectPhoto
import com.cyviren.compass.feedback.viewmodel.FeedbackSubmitViewModel

/**
 * The feedback form for one question type: what happened, an optional email and up to three
 * photos. Submitting sends it (FeedbackSubmitViewModel); on success the result page opens, whose
 * close button finishes the feedback pages.
 */
class UserFeedbackActivity : BaseActivity() {

    companion object {
        private const val EXTRA_QUESTION_TYPE = "question_type"

        /** Same key string as FeedbackQuestionTypeActivity.FROM_PAGE. */
        private const val FROM_PAGE = "from_page"

        private const val REQUEST_PICK_PHOTO = 1

        @JvmStatic
        fun launch(activity: Context, questionType: QuestionType, fromPage: String?) {
            val intent = Intent(activity, UserFeedbackActivity::class.java)
            intent.putExtra(EXTRA_QUESTION_TYPE, questionType)
            intent.putExtra(FROM_PAGE, fromPage)
            activity.startActivity(intent)
        }

        @JvmStatic
        fun start(context: Context, questionType: QuestionType, fromPage: String?) =
            launch(context, questionType, fromPage)
    }

    private val questionType: QuestionType? by lazy { intent.getParcelableExtra(EXTRA_QUESTION_TYPE) }

    private val fromPage: String by lazy { intent.getStringExtra(FROM_PAGE) ?: "" }

    private val viewModel: FeedbackSubmitViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(application))
            .get(FeedbackSubmitViewModel::class.java)
    }

    private val photoAdapter = FeedbackPhotoAdapter(
        onPreViewPhotoListener = { index -> previewPhoto(index) },
        onAddPhotoListener = { pickPhoto() },
        onUnSelectListener = { index -> removePhoto(index) },
    )

    override fun getLayoutId(): Int = R.layout.activity_user_feedback

    override fun initView() {
        findViewById<TextView>(R.id.tv_feedback_question).text = questionType?.name ?: ""
        findViewById<RecyclerView>(R.id.rv_feedback_photos).apply {
            layoutManager = GridLayoutManager(this@UserFeedbackActivity, 3)
            adapter = photoAdapter
        }
    }

    override fun initEvent() {
        findViewById<TextView>(R.id.tv_feedback_submit).setOnClickListener { submit() }
        viewModel.resultLiveData.observe(this) { result ->
            findViewById<TextView>(R.id.tv_feedback_submit).isEnabled = true
            if (result is Result.Success) {
                FeedbackResultActivity.launch(this, fromPage)
            } else {
                val message = result.errorMessage?.takeIf { it.isNotEmpty() }
                    ?: getString(R.string.error_net_error)
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun submit() {
        val message = findViewById<EditText>(R.id.et_feedback_content).text.toString().trim()
        if (message.isEmpty()) {
            Toast.makeText(this, R.string.feedback_content_empty, Toast.LENGTH_SHORT).show()
            return
        }
        val email = findViewById<EditText>(R.id.et_feedback_email).text.toString().trim()
        findViewById<TextView>(R.id.tv_feedback_submit).isEnabled = false
        viewModel.submitFeedback(
            this, this, message, questionType?.id ?: 0, fromPage,
            email.ifEmpty { null }, ArrayList(photoAdapter.getPhotos())
        )
    }

    private fun pickPhoto() {
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        startActivityForResult(intent, REQUEST_PICK_PHOTO)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri: Uri = data?.data ?: return
        if (requestCode == REQUEST_PICK_PHOTO && resultCode == RESULT_OK) {
            photoAdapter.addPhoto(SelectPhoto(uri))
        }
    }

    private fun previewPhoto(index: Int) {
        val uri = photoAdapter.getPhotos().getOrNull(index)?.photoUri ?: return
        runCatching {
            startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/*")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
        }
    }

    private fun removePhoto(index: Int) {
        photoAdapter.removePhoto(index)
    }
}
