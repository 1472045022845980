/*
 * Shows a form where the user types a resource request for a group, sends it through
 * RequestResourceViewModel, and switches between an input state and a result state. onViewCreated
 * calls initView, initListener and initData in that order. initView fills the header from the
 * arguments and watches the text field. initListener sends the trimmed text on click. initData
 * observes the view model's LiveData to draw the result and up to two question rows. The keyword
 * field links the click handler and the result observer, so the result text shows the text that
 * was sent.
 */
package com.cyviren.compass.resource.group.ui.request

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.ViewModelProvider
import com.valnetec.drive.R
import com.bumptech.glide.Glide
import com.torsavio.united.widget.gone
import com.torsavio.united.widget.visible
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.resource.group.ResourceGroupConfig
import com.cyviren.compass.resource.group.square.list.ResourceGroupFeedListActivity
import com.cyviren.compass.resource.group.viewmodel.RequestResourceViewModel
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.widget.BaseFragment
import com.cyviren.compass.ui.widget.dialog.ToastDialog
import com.cyviren.compass.viewmodel.AppViewModelFactory
import kotlinx.android.synthetic.main.fragment_request_resource.*

class RequestResourceFragment : BaseFragment() {

    companion object {
        const val TAG = "RequestResourceFragment"
    }

    // Created on first access, which happens when a request is sent or when initData runs. It
    // throws IllegalStateException if there is no activity or its application is not a
    // BaseApplication. It is scoped to this fragment through ViewModelProvider(this).
    private val viewModel by lazy {
        val application = activity?.application
        if (application !is BaseApplication) {
            throw IllegalStateException("curApplication($application) is not BaseApplication")
        }
        ViewModelProvider(
            this,
            AppViewModelFactory.getInstance(application),
        ).get(RequestResourceViewModel::class.java)
    }

    // Each argument is read once. A missing key gives an empty string, not null, so
    // getRequestResourceFragment needs to set all three.
    private val groupId by lazy {
        arguments?.getString("param_group_id").orEmpty()
    }

    private val ownerName by lazy {
        arguments?.getString("param_group_owner_name").orEmpty()
    }

    private val assistantAvatar by lazy {
        arguments?.getString("param_group_assistant_avatar").orEmpty()
    }

    // Set by the click handler before searchResource is called, so the result observer formats its
    // text with the trimmed keyword that was submitted.
    private var keyword: String = ""

    // Uses the window token of the activity's decor view. It does nothing when the fragment has no
    // context.
    private fun hideSoftKeyboard() {
        val context = this.context ?: return
        val inputMethodManager =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        if (inputMethodManager != null) {
            val windowToken = activity?.window?.decorView?.windowToken
            inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
        }
    }

    private fun initData() {
        val context = this.context ?: return

        // Every emission enables the submit container again, null included, so the user can send
        // again after a failed search. A non-null count hides the request group and shows the
        // success group. A count of 1 uses its own string without the keyword, and any other count
        // passes the keyword.
        viewModel.resultCountLive.observe(viewLifecycleOwner) { count ->
            tv_request_container.isEnabled = true
            if (count != null) {
                tv_request_result_desc.text = if (count == 1) {
                    context.getString(2132280167)
                } else {
                    context.getString(2132282019, keyword)
                }
                Glide.with(this).load(assistantAvatar).into(riv_assistant_avatar)
                tv_assistant_name.text =
                    context.getString(2132279551, ownerName)
                group_request.gone()
                group_request_success.visible()
            } else {
                showToast(2132282007)
            }
        }

        viewModel.questionListLive.observe(viewLifecycleOwner) { list ->
            if (!ResourceGroupConfig.questionFeedSwitch || list.isNullOrEmpty()) {
                group_question.gone()
                return@observe
            }
            list.getOrNull(0)?.let {
                tv_question_1.text = it.questionTitle
                tv_answer_resource_count1.text =
                    context.getString(2132279507, it.replyNum, it.resourceNum)
            }
            // The second row is hidden before index 1 is checked. That way a later emission with
            // only one item does not leave an old second row on screen.
            line2.gone()
            tv_question_2.gone()
            tv_answer_resource_count2.gone()
            list.getOrNull(1)?.let {
                tv_question_2.text = it.questionTitle
                tv_answer_resource_count2.text =
                    context.getString(2132279507, it.replyNum, it.resourceNum)
                line2.visible()
                tv_question_2.visible()
                tv_answer_resource_count2.visible()
            }
            group_question.visible()
            StatisticsReporter.reportShow("resource_group_feed_request_resource_entrance_show",
                "request_result_page")
        }
    }

    private fun initListener() {
        val context = this.context ?: return
        tv_request_container.setOnClickListener {
            // Turned off at once so repeated taps cannot send more searches until resultCountLive
            // emits again.
            tv_request_container.isEnabled = false
            hideSoftKeyboard()
            keyword = et_request.text.toString().trim()
            viewModel.searchResource(context, viewLifecycleOwner, groupId, keyword)
            // The feed is only requested when the switch is on; with the switch off the
            // questionListLive observer would hide the section anyway.
            if (ResourceGroupConfig.questionFeedSwitch) {
                viewModel.loadGroupFeed(context, viewLifecycleOwner)
            }
            StatisticsReporter.report("request_resource_page_request_button_click")
        }
        iv_close.setOnClickListener {
            activity?.finish()
        }
        tv_check_record.setOnClickListener {
            activity?.supportFragmentManager
                ?.beginTransaction()
                ?.setCustomAnimations(
                    R.anim.activity_bottom_enter_anim,
                    R.anim.activity_bottom_exit_anim,
                    R.anim.activity_bottom_enter_anim,
                    R.anim.activity_bottom_exit_anim
                )
                ?.replace(R.id.fl_container, newInstance(groupId), "RequestResourceRecordFragment")
                ?.commit()
        }
        tv_request_other.setOnClickListener {
            // Goes back to the input state. Clearing the text fires the watcher, which shows a
            // count of 0 and turns the submit container off.
            group_request_success.gone()
            group_question.gone()
            et_request.editableText.clear()
            group_request.visible()
            showSoftKeyboard()
            StatisticsReporter.reportPageShow("request_resource_page_show")
        }
        cl_question_feed_card.setOnClickListener {
            ResourceGroupFeedListActivity.start(context)
            StatisticsReporter.reportClick("resource_group_feed_request_resource_entrance_click",
                "request_result_page")
        }
    }

    private fun initView() {
        val context = this.context ?: return
        riv_avatar.let {
            Glide.with(this).load(assistantAvatar).into(it)
        }
        tv_title.text = context.getString(2132279900)
        tv_hello.text = context.getString(2132282012, ownerName)
        tv_hint.text = context.getString(2132282013, ownerName)
        // The counter starts at 0 and submit stays off until the watcher sees text that is not
        // only whitespace.
        tv_limit.text = context.getString(2132282014, 0)
        tv_request_container.isEnabled = false
        et_request.requestFocus()
        showSoftKeyboard()
        et_request.setHorizontallyScrolling(false)
        et_request.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The length is taken after trimming, so input like "   " gives 0 and keeps submit
                // off, while " ab " gives 2.
                val length = s?.trim()?.length ?: 0
                tv_limit.text = context.getString(2132282014, length)
                tv_request_container.isEnabled = length > 0
            }
        })
    }

    private fun showSoftKeyboard() {
        val context = this.context ?: return
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.showSoftInput(et_request, InputMethodManager.SHOW_IMPLICIT)
    }

    // The dialog is shown before its text is set. The id is looked up as a string resource.
    private fun showToast(textRseId: Int) {
        val context = this.context ?: return
        val dialog = ToastDialog(context)
        dialog.show()
        val text = context.getString(textRseId)
        dialog.setText(text)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mLayoutView = inflater.inflate(R.layout.fragment_request_resource, container, false)
        return mLayoutView
    }

    override fun onDestroyView() {
        // Hides the keyboard while the activity window is still reachable, before the base class
        // tears the view down.
        hideSoftKeyboard()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each init step returns early when there is no context. initData must run after the views
        // are inflated, since its observers use viewLifecycleOwner.
        initView()
        initListener()
        initData()
        StatisticsReporter.reportPageShow("request_resource_page_show")
    }
}
