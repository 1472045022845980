/*
 * Shows a bottom-anchored form for creating a resource group, with a name, an email, one label
 * picked from a grid, and a description that is required only when the grid's last label is
 * picked. Every text change and label tap re-runs checkCanSubmit, which enables the submit button
 * only while all of these checks pass. Submit passes the trimmed fields and the chosen label's
 * index to the view model. Its result LiveData is observed to show a toast and to close the page
 * on success. Errors thrown in onCreate, onPostCreate and onPostResume go to
 * GaeaExceptionCatcher.handler instead of propagating.
 */
package com.cyviren.compass.resource.group.create

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.children
import androidx.gridlayout.widget.GridLayout
import androidx.lifecycle.ViewModelProvider
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.jaldevel.drive.kernel.util.ToastUtils
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.widget.gone
import com.torsavio.united.widget.show
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.business.widget.common.SimpleTextWatcher
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.util.isEmail
import com.cyviren.compass.viewmodel.AppViewModelFactory

@Tag("ResourceGroupCreateActivity")
class ResourceGroupCreateActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, ResourceGroupCreateActivity::class.java))
        }
    }

    override fun needSetStatusBar(): Boolean = false
    override fun getLayoutId(): Int {
        return R.layout.activity_resource_group_create
    }

    /**
     * -1 means no label is chosen; tapping the chosen label again returns it to -1.
     */
    private var selectIndex: Int = -1 // 当前选择的资源组标签
    /**
     * Built lazily on first use, which is in initListener's submit handler or in initViewModel; it
     * throws if the application is not a BaseApplication, because the shared factory needs that
     * type.
     */
    private val viewModel: ResourceGroupCreateViewModel by lazy {
        val curApplication = application
        if (curApplication is BaseApplication) {
            ViewModelProvider(this, AppViewModelFactory.getInstance(curApplication)).get(ResourceGroupCreateViewModel::class.java)
        } else {
            throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
        }
    }

    override fun initView() {
        initSystemUI()
        initListener()
        initViewModel()
    }

    /**
     * Pairs with the enter animation set in onCreate, so the sheet slides out downward whenever
     * the page closes, including via the close icon or a successful submit.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.activity_no_anim, R.anim.activity_bottom_exit_anim)
    }

    private fun initSystemUI() {
        window.setGravity(Gravity.BOTTOM)
        val lp = window.attributes
        lp.width = DeviceInfoUtils.getScreenWidth()
        // Sets the width to the full screen width and the height to 12dp less than the screen
        // height on the window's layout params; together with the bottom gravity, this leaves the
        // gap at the top.
        lp.height = DeviceInfoUtils.getScreenHeight() - DeviceInfoUtils.dip2px(this, 12f)
    }

    private fun initViewModel() {
        // The LiveData starts as null, so nothing happens until a submit returns; false shows the
        // error toast and keeps the form open for another try.
        viewModel.result.observe(this) { result ->
            if (result != null) {
                ToastUtils.showToast(if (result) R.string.resource_group_submit_question_success else R.string.error_text)
                if (result) {
                    finish()
                }
            }
        }
    }

    private fun checkCanSubmit() {
        val btnSubmit = findViewById<Button>(R.id.btn_submit)
        val groupName = findViewById<EditText>(R.id.edit_group_name).text.trim().length > 0
        // The checks short-circuit left to right; a blank name stops before the email, the label
        // or the description is read.
        if (groupName && checkEmailCorrect() && findViewById<GridLayout>(R.id.gl_create_group_label).children.any { it.isSelected } && checkDescCorrect()) {
            btnSubmit.isEnabled = true
        } else {
            btnSubmit.isEnabled = false
        }
    }

    private fun checkDescCorrect(): Boolean {
        // Only the grid's last child makes the description mandatory; with 5 labels, selectIndex 4
        // needs non-blank text, while 0 to 3 or -1 pass.
        return if (selectIndex == findViewById<GridLayout>(R.id.gl_create_group_label).childCount - 1) {
            val desc = findViewById<EditText>(R.id.edt_group_description).text.trim()
            desc.isNotEmpty()
        } else {
            true
        }
    }

    private fun checkEmailCorrect(): Boolean {
        val emailNum = findViewById<EditText>(R.id.edit_mailbox_number).text.trim().toString()
        // The empty check runs before isEmail, so whitespace-only input counts as invalid.
        return emailNum.isNotEmpty() && emailNum.isEmail()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.ivClose).setOnClickListener(View.OnClickListener {
            finish()
        })

        findViewById<EditText>(R.id.edit_group_name).addTextChangedListener(object :
            SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                checkCanSubmit()
            }
        })

        findViewById<EditText>(R.id.edt_group_description).addTextChangedListener(object :
            SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                checkCanSubmit()
            }
        })

        findViewById<EditText>(R.id.edit_mailbox_number).addTextChangedListener(object :
            SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                // The hint below the email field is visible while the address is empty or
                // malformed, and hidden once it is valid.
                if (checkEmailCorrect()) {
                    findViewById<TextView>(R.id.tv_input_email_hint).gone()
                } else {
                    findViewById<TextView>(R.id.tv_input_email_hint).show()
                }
                checkCanSubmit()
            }
        })

        val gl = findViewById<GridLayout>(R.id.gl_create_group_label)
        // Every label starts unselected, and each click listener keeps its own index to compare
        // with selectIndex.
        gl.children.forEachIndexed { index, it ->
            it.isSelected = false
            it.setOnClickListener {
                // Example: with label 2 chosen, tapping 2 gives -1 and tapping 3 gives 3, so at
                // most one label is selected.
                selectIndex = if (selectIndex == index) -1 else index
                refreshGroupLabelStyle()
                checkCanSubmit()
            }
        }

        findViewById<Button>(R.id.btn_submit).setOnClickListener {
            val groupName = findViewById<EditText>(R.id.edit_group_name).text.trim().toString()
            // The label is sent as its grid index in text, e.g. "3"; the button is enabled only
            // with a label selected, so this is not normally "-1".
            val groupLabel = selectIndex.toString()
            val email = findViewById<EditText>(R.id.edit_mailbox_number).text.trim().toString()
            val desc = findViewById<EditText>(R.id.edt_group_description).text.trim().toString()
            viewModel.submitGroup(this, lifecycleOwner, groupName = groupName, tags = groupLabel, email = email, desc = desc)
            StatisticsReporter.reportClick("resource_group_create_page_commit")
        }
    }

    private fun refreshGroupLabelStyle() {
        val groupLabelView = findViewById<GridLayout>(R.id.gl_create_group_label)
        groupLabelView.children.forEachIndexed { index, view ->
            view.isSelected = selectIndex == index
        }
        // The hint adds the attention text in front of the optional text only when the last label,
        // which requires a description, is selected.
        findViewById<EditText>(R.id.edt_group_description).hint =
            if (selectIndex != groupLabelView.childCount - 1) getString(R.string.optional) else getString(R.string.attention) + getString(R.string.optional)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            // The enter animation has to follow super.onCreate so that it applies to this page's
            // opening transition.
            overridePendingTransition(R.anim.activity_bottom_enter_anim, R.anim.activity_no_anim)
            StatisticsReporter.reportShow("resource_group_create_page_show")
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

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
