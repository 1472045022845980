/*
 * Shows a screen where the user types a resource request for a group, sends it through a shared
 * view model and, once the view model answers, swaps the input panel for a result panel that can
 * also list related questions. onViewCreated runs three setup steps in order: initView fills texts
 * and the live length counter, initListener attaches click handlers that read the input and start
 * requests, and initData observes requestResult and questions to switch the visible view groups.
 * The keyword field links the send handler and the result observer, so a failure message quotes
 * the text that was last sent. The soft keyboard is shown on entry and on re-edit, and hidden on
 * send and when the view is destroyed.
 */
package com.jaldevel.drive.resource.group.ui.request

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.ViewModelProvider
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.R
import com.jaldevel.drive.business.widget.roundview.RoundConstraintLayout
import com.jaldevel.drive.viewmodel.ViewModelFactories
import com.jaldevel.drive.resource.group.GroupSwitches
import com.jaldevel.drive.resource.group.square.list.ResourceGroupFeedListActivity
import com.jaldevel.drive.resource.group.viewmodel.ResourceGroupViewModel2
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.widget.BaseFragment
import com.jaldevel.drive.ui.widget.dialog.ToastDialog
import com.bumptech.glide.Glide
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.show
import com.torsavio.united.widget.imageview.roundedimageview.RoundedImageView

/**
 * 请求资源界面
 */
class RequestResourceFragment : BaseFragment() {

    companion object {
        const val TAG = "RequestResourceFragment"
    }

    /**
     * Trimmed text of the last sent request. It is set before requestResource is called so the
     * requestResult observer can insert it into the failure message.
     */
    private var keyword = ""
    /**
     * Created on first use, scoped to this fragment, with the factory looked up by the application
     * instance. Throws IllegalStateException when there is no activity or its application is not a
     * BaseApplication, so it must not be touched before the fragment is attached.
     */
    private val viewModel: ResourceGroupViewModel2 by lazy {
        (this.activity?.application as? BaseApplication)?.let {
            ViewModelProvider(
                this,
                ViewModelFactories.viewModelFactoryProvider[it]
            ).get(ResourceGroupViewModel2::class.java)
        } ?: throw IllegalStateException("curApplication(${activity?.application}) is not BaseApplication")
    }

    /**
     * A missing argument gives an empty string, which is passed on unchanged to requestResource
     * and RecordFragments.
     */
    private val groupId: String by lazy {
        arguments?.getString("param_group_id") ?: ""
    }
    private val ownerName: String by lazy {
        arguments?.getString("param_group_owner_name") ?: ""
    }
    private val assistantAvatar: String by lazy {
        arguments?.getString("param_group_assistant_avatar") ?: ""
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The inflated view is kept in the base class's mLayoutView as well as being returned.
        mLayoutView = inflater.inflate(R.layout.dialog_request_resource, container, false)
        return mLayoutView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are registered after the views are prepared and the handlers are attached,
        // because LiveData may deliver a value it already holds as soon as it is observed.
        initView()
        initListener()
        initData()
        StatisticsLogger.logEvent("request_resource_page_show")
    }

    private fun initView() {
        // If the fragment has no context, none of the views are set up.
        val ctx = context ?: return

        requireView().findViewById<RoundedImageView>(R.id.avatar).let {
            Glide.with(this)
                .load(assistantAvatar)
                .into(it)
        }

        requireView().findViewById<TextView>(R.id.title).text = ctx.getString(R.string.request_resource)

        requireView().findViewById<TextView>(R.id.describe).text =
            ctx.getString(R.string.request_resource_describe, ownerName)

        requireView().findViewById<TextView>(R.id.example).text =
            ctx.getString(R.string.request_resource_example, ownerName)

        // The counter starts at 0 to match the empty input.
        requireView().findViewById<TextView>(R.id.text_limit).text =
            ctx.getString(R.string.request_resource_text_limit, 0)

        // The send button stays disabled until the input has non-blank text.
        requireView().findViewById<TextView>(R.id.request_btn).isEnabled = false

        requireView().findViewById<EditText>(R.id.et_request).requestFocus()
        showSoftKeyboard()

        requireView().findViewById<EditText>(R.id.et_request).setHorizontallyScrolling(false)
        requireView().findViewById<EditText>(R.id.et_request).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                // Length is counted after trimming, so "  ab " counts 2 and input made only of
                // spaces counts 0, which keeps the button disabled.
                val textLength = text?.trim()?.length ?: 0
                requireView().findViewById<TextView>(R.id.text_limit).text =
                    ctx.getString(R.string.request_resource_text_limit, textLength)
                requireView().findViewById<TextView>(R.id.request_btn).isEnabled = textLength > 0
            }
        })
    }

    private fun initListener() {
        val ctx = context ?: return

        requireView().findViewById<TextView>(R.id.request_btn).setOnClickListener {
            // Disabled on click so repeated taps cannot send twice. The requestResult observer
            // enables it again on any emission, including null.
            requireView().findViewById<TextView>(R.id.request_btn).isEnabled = false
            hideSoftKeyboard()
            // Stored before the request starts so the result observer can format the failure text
            // with it.
            keyword = requireView().findViewById<EditText>(R.id.et_request).text.toString().trim()
            viewModel.requestResource(ctx, viewLifecycleOwner, groupId, keyword)
            // 请求资源同时拉取问题广场数据
            if (GroupSwitches.instance.isFeedEnabled()) {
                // Questions are fetched together with the request only when the feed switch is on.
                // The questions observer checks the same switch again before showing anything.
                viewModel.loadQuestions(ctx, viewLifecycleOwner)
            }
            StatisticsLogger.logClick("request_resource_page_request_button_click")
        }

        requireView().findViewById<ImageView>(R.id.close).setOnClickListener {
            // Closes the whole host activity, not just this fragment.
            activity?.finish()
        }

        requireView().findViewById<TextView>(R.id.request_record).setOnClickListener {
            // Puts the record list in fragmentContainer in place of this fragment. No back stack
            // entry is added here.
            activity?.supportFragmentManager?.beginTransaction()
                ?.setCustomAnimations(
                    R.anim.slide_in_right,
                    R.anim.slide_out_left,
                    R.anim.slide_in_right,
                    R.anim.slide_out_left
                )
                ?.replace(
                    R.id.fragmentContainer,
                    RecordFragments.newInstance(groupId),
                    "RequestResourceRecordFragment"
                )
                ?.commit()
        }

        requireView().findViewById<TextView>(R.id.edit_btn).setOnClickListener {
            // Returns the screen to input mode. Clearing the text fires the TextWatcher, which
            // resets the counter to 0 and disables the send button.
            requireView().findViewById<Group>(R.id.group_request_success).hide()
            requireView().findViewById<Group>(R.id.group_question).hide()
            requireView().findViewById<EditText>(R.id.et_request).editableText.clear()
            requireView().findViewById<Group>(R.id.group_request).show()
            showSoftKeyboard()
            StatisticsLogger.logEvent("request_resource_page_show")
        }

        requireView().findViewById<RoundConstraintLayout>(R.id.feed_entrance).setOnClickListener {
            // Opens the question feed list from the entrance on the result panel.
            ResourceGroupFeedListActivity.start(ctx)
            StatisticsLogger.logEntranceClick(
                "resource_group_feed_request_resource_entrance_click",
                "request_result_page"
            )
        }
    }

    private fun showSoftKeyboard() {
        val ctx = context ?: return
        (ctx.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.run {
            // SHOW_IMPLICIT asks for the keyboard without forcing it, so the system may decline.
            showSoftInput(requireView().findViewById<EditText>(R.id.et_request), InputMethodManager.SHOW_IMPLICIT)
        }
    }

    private fun hideSoftKeyboard() {
        val ctx = context ?: return
        (ctx.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.run {
            // Uses the window token of the activity's decor view, so this works whichever view has
            // focus. With no activity the token is null.
            hideSoftInputFromWindow(activity?.window?.decorView?.windowToken, 0)
        }
    }

    private fun initData() {
        val ctx = context ?: return

        // A non-null value opens the result panel. A value of 1 shows success, and any other
        // non-null value shows a failure that quotes keyword. A null value only shows a toast and
        // leaves the input panel visible.
        viewModel.requestResult.observe(viewLifecycleOwner) {
            requireView().findViewById<TextView>(R.id.request_btn).isEnabled = true
            if (it != null) {
                requireView().findViewById<TextView>(R.id.request_result).text =
                    if (it == 1) {
                        ctx.getString(R.string.group_success)
                    } else {
                        ctx.getString(R.string.request_resource_fail, keyword)
                    }
                requireView().findViewById<RoundedImageView>(R.id.avatar2).let { view ->
                    Glide.with(this)
                        .load(assistantAvatar)
                        .into(view)
                }
                requireView().findViewById<TextView>(R.id.result_describe2).text =
                    ctx.getString(R.string.request_resource_result_describe, ownerName)
                requireView().findViewById<Group>(R.id.group_request).hide()
                requireView().findViewById<Group>(R.id.group_request_success).show()
            } else {
                showToast(R.string.request_resource_toast)
            }
        }

        viewModel.questions.observe(viewLifecycleOwner) {
            // The question group is hidden when the feed switch is off or the list is null or
            // empty.
            if (!GroupSwitches.instance.isFeedEnabled() || it.isNullOrEmpty()) {
                requireView().findViewById<Group>(R.id.group_question).hide()
                return@observe
            }
            // 最多展示前两个问题
            it.getOrNull(0)?.let { feed ->
                requireView().findViewById<TextView>(R.id.title3).text =
                    feed.questionTitle
                requireView().findViewById<TextView>(R.id.describe3).text =
                    ctx.getString(R.string.feed_entrance_describe, feed.replyNum, feed.resourceNum)
            }
            // The second row is hidden first and shown again only when a second item exists. This
            // way a one-item list does not leave text from an earlier emission on screen.
            requireView().findViewById<View>(R.id.line2).hide()
            requireView().findViewById<TextView>(R.id.tv_question_2).hide()
            requireView().findViewById<TextView>(R.id.tv_answer_resource_count2).hide()
            it.getOrNull(1)?.let { feed ->
                requireView().findViewById<TextView>(R.id.tv_question_2).text =
                    feed.questionTitle
                requireView().findViewById<TextView>(R.id.tv_answer_resource_count2).text =
                    ctx.getString(R.string.feed_entrance_describe, feed.replyNum, feed.resourceNum)
                requireView().findViewById<View>(R.id.line2).show()
                requireView().findViewById<TextView>(R.id.tv_question_2).show()
                requireView().findViewById<TextView>(R.id.tv_answer_resource_count2).show()
            }
            requireView().findViewById<Group>(R.id.group_question).show()
            // The entrance impression is logged only when at least one question is actually
            // displayed.
            StatisticsLogger.logEntranceShow(
                "resource_group_feed_request_resource_entrance_show",
                "request_result_page"
            )
        }
    }

    private fun showToast(textRseId: Int) {
        val ctx = context ?: return
        // The text is set after show(), on the same dialog instance.
        ToastDialog(ctx).let {
            it.show()
            it.setText(ctx.getString(textRseId))
        }
    }

    override fun onDestroyView() {
        // Hidden before super.onDestroyView so the context and the activity window are still
        // reachable.
        hideSoftKeyboard()
        super.onDestroyView()
    }

}
