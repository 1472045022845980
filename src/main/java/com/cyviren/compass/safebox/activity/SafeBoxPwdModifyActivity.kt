/*
 * Changes the safe box password using a numeric keyboard, with the flow held in
 * SafeBoxPwdModifyViewModel. The keyboard feeds digits into PasswordTextView, and each completed
 * entry goes to onPwdInputComplete. The view model answers through separate LiveData streams: ask
 * for the new password, entries differ, password confirmed, change succeeded, and change failed. A
 * confirmed password shows the loading dialog and calls modifyPwd. The success observer toasts and
 * finishes, while the failure observer clears the input, resets the view model, and hands the
 * error to SafeBoxUtils.
 */
package com.cyviren.compass.safebox.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.util.ToastUtils
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.business.widget.textview.PasswordTextView
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.safebox.SafeBoxUtils
import com.cyviren.compass.safebox.viewmodel.SafeBoxPwdModifyViewModel
import com.cyviren.compass.ui.widget.LoadingDialog
import com.cyviren.compass.ui.widget.NumericKeyboard
import com.cyviren.compass.viewmodel.AppViewModelFactory

class SafeBoxPwdModifyActivity : BaseActivity() {

    /**
     * The view model is created lazily on first use. It throws IllegalStateException if the
     * application is not a BaseApplication, which the factory requires.
     */
    private val mViewModel by lazy {
        val curApplication = application
        if (curApplication !is BaseApplication) {
            throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
        }
        ViewModelProvider(this, AppViewModelFactory.getInstance(curApplication))
            .get(SafeBoxPwdModifyViewModel::class.java)
    }

    /**
     * The dialog is built on the first confirmation. Both the success and failure observers
     * dismiss this same instance.
     */
    private val mLoadingDialog by lazy {
        LoadingDialog.build(this, getString(R.string.safe_box_loading))
    }

    override fun getLayoutId(): Int = R.layout.activity_safe_box_modify_pwd

    override fun initView() {
        val numericKeyboard = NumericKeyboard(this)
        numericKeyboard.setOnNumericKeyboardListener(object : NumericKeyboard.OnNumericKeyboardListener {
            override fun onCancleClick() {
                finish()
            }

            override fun onNumericClick(number: Int) {
                findViewById<PasswordTextView>(R.id.passwordView).appendWord(number)
                // The mismatch hint disappears as soon as a new digit is typed.
                ViewUtils.hide(findViewById<TextView>(R.id.tv_passwordInputDifferentHint))
            }

            override fun onDeleteClick() {
                findViewById<PasswordTextView>(R.id.passwordView).removeLastWord()
            }
        })
        // The view reports a complete entry, and the view model decides which stage it belongs to.
        findViewById<PasswordTextView>(R.id.passwordView).setOnCompleteListener {
            mViewModel.onPwdInputComplete(it)
        }
        // Each stage change clears the view so the next entry starts empty.
        mViewModel.getInputNewPwdLiveData().observe(this) {
            findViewById<PasswordTextView>(R.id.passwordView).clearPassWord()
            findViewById<TextView>(R.id.tv_passwordInputHint).setText(R.string.safe_box_set_input_pwd_tips)
        }
        mViewModel.getPwdDifferentLiveData().observe(this) {
            findViewById<PasswordTextView>(R.id.passwordView).clearPassWord()
            findViewById<TextView>(R.id.tv_passwordInputHint).setText(R.string.safe_box_set_new_input_pwd_tips)
            // The mismatch hint stays visible until the next digit is typed.
            ViewUtils.show(findViewById<TextView>(R.id.tv_passwordInputDifferentHint))
        }
        mViewModel.getPwdConfirmLiveData().observe(this) {
            mLoadingDialog.show()
            mViewModel.modifyPwd(this, this, it)
        }
        mViewModel.getModifySuccessLiveData().observe(this) {
            mLoadingDialog.dismiss()
            ToastUtils.showToast(R.string.safe_box_modify_pwd_success)
            finish()
        }
        mViewModel.getModifyFailLiveData().observe(this) {
            mLoadingDialog.dismiss()
            findViewById<PasswordTextView>(R.id.passwordView).clearPassWord()
            findViewById<TextView>(R.id.tv_passwordInputHint).setText(R.string.safe_box_set_new_input_pwd_tips)
            // The view and the view model's input state are reset together, so the next entry
            // starts from scratch.
            mViewModel.resetInput()
            // When the failure value is null, both arguments are null, and handleErrorCode decides
            // how to react.
            SafeBoxUtils.handleErrorCode(it?.errorNum, it?.unlock, this)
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

    companion object {
        fun launch(context: Context) {
            context.startActivity(Intent(context, SafeBoxPwdModifyActivity::class.java))
        }
    }
}
