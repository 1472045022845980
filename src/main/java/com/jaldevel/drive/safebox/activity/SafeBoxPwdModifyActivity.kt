/*
 * Runs the screen where a user changes the safe box password by typing digits into a
 * PasswordTextView. When that view reports a complete entry, the entry goes to
 * SafeBoxModifyViewModel, and the activity reacts to the LiveData events it observes from it. One
 * event asks for the entry again, one reports a mismatch and restarts, and one shows the loading
 * dialog and starts verification. The last two either finish with a success toast or reset the
 * view model and hand the error details to SafeBoxErrorHandler. The view model and the loading
 * dialog are both lazy and are created on first use.
 */
package com.jaldevel.drive.safebox.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.R
import com.jaldevel.drive.business.widget.textview.PasswordTextView
import com.jaldevel.drive.crash.GaeaExceptionCatcher
import com.jaldevel.drive.viewmodel.ViewModelFactories
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.safebox.SafeBoxErrorHandler
import com.jaldevel.drive.safebox.domain.SafeBoxModifyPwdLocalResponse
import com.jaldevel.drive.safebox.viewmodel.SafeBoxModifyViewModel
import com.jaldevel.drive.ui.widget.LoadingDialog
import com.jaldevel.drive.ui.widget.NumericKeyboard
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.show

/**
 * 修改保险箱密码设置页面
 */
class SafeBoxPwdModifyActivity : BaseActivity() {

    /**
     * First read in initView, where the observers are registered, so the lookup happens only after
     * the activity is attached to its Application.
     */
    private val viewModel : SafeBoxModifyViewModel by lazy { createViewModel() }

    /**
     * Works only when the Application is a BaseApplication; any other type throws
     * IllegalStateException instead of falling back to a default factory.
     */
    private fun createViewModel(): SafeBoxModifyViewModel {
        val application = application
        return if (application is BaseApplication) {
            val viewModelFactory = ViewModelFactories.viewModelFactoryProvider.getFactory(application)
            ViewModelProvider(this, viewModelFactory).get(SafeBoxModifyViewModel::class.java)
        } else {
            throw IllegalStateException("curApplication($application) is not BaseApplication")
        }
    }

    /**
     * Built once on the first show() and reused afterwards, so show and dismiss always act on the
     * same dialog.
     */
    private val loadingDialog : Dialog by lazy { createLoadingDialog() }

    private fun createLoadingDialog(): Dialog {
        return LoadingDialog.build(this, getString(R.string.cloudpush_loading))
    }


    override fun initView() {
        val keyboard = NumericKeyboard(this)
        keyboard.setOnNumericKeyboardListener(object : NumericKeyboard.OnNumericKeyboardListener {
            override fun onDeleteClick() {
                findViewById<PasswordTextView>(R.id.input_view).removeLastWord()
            }

            // Typing any new digit hides the mismatch tip that differentPasswordEvent shows.
            override fun onNumericClick(keyCode: Int) {
                findViewById<PasswordTextView>(R.id.input_view).appendWord(keyCode)
                val passwordDifferentTip = findViewById<TextView>(R.id.tv_passwordInputDifferentHint)
                passwordDifferentTip.hide()
            }

            override fun onCancleClick() {
                finish()
            }
        })
        // This completion callback is the only place where typed input reaches the view model.
        findViewById<PasswordTextView>(R.id.input_view).setOnCompleteListener { password -> viewModel.submitPassword(password)}


        // The first entry was accepted, so the field is cleared and the title switches to the
        // confirmation prompt.
        viewModel.clearInputEvent().observe(this, {
            findViewById<PasswordTextView>(R.id.input_view).clearPassWord()
            findViewById<TextView>(R.id.title).setText(R.string.enter_password_again)

        })
        viewModel.differentPasswordEvent().observe(this, {
            val textPassword = findViewById<PasswordTextView>(R.id.input_view)
            textPassword.clearPassWord()

            findViewById<TextView>(R.id.title).setText(R.string.please_enter_new_password)
            val passwordDifferentTip = findViewById<TextView>(R.id.tv_passwordInputDifferentHint)
            passwordDifferentTip.show()

        })

        // The dialog stays up until modifySuccessEvent or modifyResultEvent dismisses it.
        viewModel.verifyPasswordEvent().observe(this, {
            loadingDialog.show()
            viewModel.verify(this, this, it)
        })

        viewModel.modifySuccessEvent().observe(this, {
            loadingDialog.dismiss()
            ToastUtils.showToast(R.string.modify_password_success)
            finish()
        })

        // The response may be null, in which case the handler receives null for both errorNum and
        // unlock; resetState runs first so the next entry starts from scratch.
        viewModel.modifyResultEvent().observe(this, { it: SafeBoxModifyPwdLocalResponse? ->
            loadingDialog.dismiss()

            val textPassword = findViewById<PasswordTextView>(R.id.input_view)
            textPassword.clearPassWord()

            findViewById<TextView>(R.id.title).setText(R.string.please_enter_new_password)
            viewModel.resetState()
            SafeBoxErrorHandler.handleError(it?.errorNum, it?.unlock, this)
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_safebox_pwd_modify_view
    }

    /**
     * Any throwable from the superclass is passed to GaeaExceptionCatcher instead of propagating.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        try {
            super.onPostCreate(savedInstanceState)
        } catch (throwable: Throwable) {
            GaeaExceptionCatcher.handler(throwable)
        }
    }

    override fun onPostResume() {
        try {
            super.onPostResume()
        } catch (throwable: Throwable) {
            GaeaExceptionCatcher.handler(throwable)
        }
    }

    companion object {
        fun launch(context: Context) = context.startActivity(Intent(context, SafeBoxPwdModifyActivity::class.java))
    }
}
