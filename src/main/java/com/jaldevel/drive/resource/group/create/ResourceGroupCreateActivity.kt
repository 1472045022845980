/*
 * Shows a bottom-sheet form for creating a resource group from a name, an email, a description and
 * one label picked from a grid. Every text change and label tap re-runs checkCanSubmit, so the
 * submit button is enabled only while the form is valid. The selectIndex field is the state shared
 * by label taps, hint refresh and validation. Submit passes the trimmed inputs and the index to
 * the view model's createGroup. The createResult observer then shows a toast and closes the sheet
 * on success.
 */
package com.jaldevel.drive.resource.group.create

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.Gravity
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.children
import androidx.gridlayout.widget.GridLayout
import androidx.lifecycle.ViewModelProvider
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.R
import com.jaldevel.drive.business.widget.common.SimpleTextWatcher
import com.jaldevel.drive.crash.GaeaExceptionCatcher
import com.jaldevel.drive.viewmodel.ViewModelFactories
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.util.EmailUtils
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.widget.ViewVisibilityUtils

@Tag("ResourceGroupCreateActivity")
class ResourceGroupCreateActivity : BaseActivity() {
    companion object {

        fun start(context: Context) {
            context.startActivity(Intent(context, ResourceGroupCreateActivity::class.java))
        }
    }

    /**
     * Built on first access, so the view model exists only once initViewModel or a submit tap
     * reads it.
     */
    private val viewModel by lazy { createViewModel() }

    /**
     * Index of the chosen child in the label grid, or -1 when none is chosen; it is sent to
     * createGroup as a string, such as "2".
     */
    private var selectIndex = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        // Any throwable from these steps, including from super.onCreate, goes to
        // GaeaExceptionCatcher.handler instead of propagating.
        try {
            super.onCreate(savedInstanceState)
            // The sheet slides in from the bottom; finish plays the matching slide-out.
            overridePendingTransition(R.anim.bottom_sheet_in, R.anim.no_scale_anim)
            StatisticsLogger.logEvent("resource_group_create_page_show")
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun initView() {
        initSystemUI()
        initListener()
        initViewModel()
    }

    /**
     * Throws IllegalStateException when the application is not a BaseApplication, because the
     * factory needs one.
     */
    private fun createViewModel(): ContentAuthority {
        return ViewModelProvider(
            this,
            ViewModelFactories.createFactory((application as? BaseApplication)
                ?: throw IllegalStateException("curApplication(${this.application}) is not BaseApplication"))
        ).get(ContentAuthority::class.java)
    }

    private fun initViewModel() {
        viewModel.createResult().observe(this) {
            // A null result is ignored. True shows the success toast and closes the sheet, while
            // false shows the failure toast and leaves the form open for another try.
            if (it == null) return@observe

            ToastUtils.showToast(if (it) R.string.resource_group_create_success else R.string.resource_group_create_fail)
            if (it) {
                finish()
            }
        }
    }

    private fun initSystemUI() {
        window.setGravity(Gravity.BOTTOM)
        // The height leaves a 12dp gap at the top; for example, if 12dp is 36px, a 2000px screen
        // gives a height of 1964px.
        window.attributes.width = DeviceInfoUtils.getScreenWidth()
        window.attributes.height =
            DeviceInfoUtils.getScreenHeight() - DeviceInfoUtils.dip2px(this, 12f)
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            // 关闭
            finish()
        }
        findViewById<EditText>(R.id.edit_group_name).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                // 检测提交是否可用
                checkCanSubmit()
            }
        })
        findViewById<EditText>(R.id.edt_group_description).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                // 检测提交是否可用
                checkCanSubmit()
            }
        })
        findViewById<EditText>(R.id.edit_mailbox_number).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                // The email hint stays visible while the address is empty or fails the regex, and
                // hides once it is valid.
                if (checkEmailCorrect()) {
                    ViewVisibilityUtils.gone(findViewById<TextView>(R.id.tv_input_email_hint))
                } else {
                    ViewVisibilityUtils.show(findViewById<TextView>(R.id.tv_input_email_hint))
                }
                checkCanSubmit()
            }
        })
        // Tapping the selected label again clears it back to -1; tapping any other label moves the
        // selection to that label.
        findViewById<GridLayout>(R.id.gl_create_group_label).children.forEachIndexed { index, view ->
            view.isSelected = false
            view.setOnClickListener {
                selectIndex = if (selectIndex == index) {
                    -1
                } else {
                    index
                }
                refreshGroupLabelStyle()
                checkCanSubmit()
            }
        }
        // This click handler has no validity check of its own, so it relies on checkCanSubmit
        // having disabled the button. The commit event is logged on every tap.
        findViewById<Button>(R.id.btn_submit).setOnClickListener {
            // 调用ViewModel创建资源群
            viewModel.createGroup(
                this,
                lifecycleOwner,
                findViewById<EditText>(R.id.edit_group_name).text.trim().toString(),
                selectIndex.toString(),
                findViewById<EditText>(R.id.edit_mailbox_number).text.trim().toString(),
                findViewById<EditText>(R.id.edt_group_description).text.trim().toString(),
            )
            StatisticsLogger.logCommitEvent("resource_group_create_page_commit")
        }
    }

    private fun refreshGroupLabelStyle() {
        // At most one child is marked selected, and none when selectIndex is -1; checkCanSubmit
        // reads these flags.
        findViewById<GridLayout>(R.id.gl_create_group_label).children.forEachIndexed { index, view ->
            view.isSelected = selectIndex == index
        }
        // Only the last label makes the description required, so its hint puts the tip text in
        // front of the base hint.
        findViewById<EditText>(R.id.edt_group_description).hint =
            if (selectIndex == findViewById<GridLayout>(R.id.gl_create_group_label).childCount - 1) {
                "${getString(R.string.resource_group_create_desc_hint_tip)}${getString(R.string.resource_group_create_desc_hint0)}"
            } else {
                getString(R.string.resource_group_create_desc_hint0)
            }
    }

    /**
     * 检测提交是否可用
     */
    private fun checkCanSubmit() {
        // All four conditions must hold. For example, a name, a valid email and the first label
        // enable the button even with an empty description.
        findViewById<Button>(R.id.btn_submit).isEnabled =
            findViewById<EditText>(R.id.edit_group_name).text.trim().isNotEmpty() &&
                    checkEmailCorrect() &&
                    findViewById<GridLayout>(R.id.gl_create_group_label).children.any { it.isSelected } &&
                    checkDescCorrect()
    }

    /**
     * 检测邮箱是否填写正确
     */
    private fun checkEmailCorrect(): Boolean {
        val emailContent = findViewById<EditText>(R.id.edit_mailbox_number).text.trim().toString()
        // The empty check runs first, so a blank field is rejected before the regex is called.
        return emailContent.isNotEmpty() &&
                EmailUtils.isEmailRegexValid(emailContent)
    }

    /**
     * 检测资源群描述是否填写正确，当用户选择最后一个选项的时候，描述必填，其他时候描述选填
     */
    private fun checkDescCorrect(): Boolean {
        // With six labels, only index 5 requires a non-blank description; any other index,
        // including -1, passes this check.
        return if (selectIndex != findViewById<GridLayout>(R.id.gl_create_group_label).childCount - 1) {
            true
        } else {
            findViewById<EditText>(R.id.edt_group_description).text.trim().isNotEmpty()
        }
    }

    override fun finish() {
        // The slide-out runs after super.finish on every close path, whether from the close button
        // or from a successful create.
        super.finish()
        overridePendingTransition(R.anim.no_scale_anim, R.anim.bottom_sheet_out)
    }

    override fun getLayoutId(): Int = R.layout.bottom_sheet_resource_group_create

    override fun needSetStatusBar() = false

    /**
     * Uses the same guard as onCreate: a throwable from the superclass is passed to the handler.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        try {
            super.onPostCreate(savedInstanceState)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onPostResume() {
        try {
            super.onPostResume()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }
}
