/*
 * Shows the current account's profile text and avatar, and hands taps and activity results to
 * PersonalInfoViewModel. The view model reports back through LiveData that this activity observes
 * to refresh the screen. Each lifecycle override wraps its super call in try/catch and passes any
 * Throwable to GaeaExceptionCatcher.handler instead of letting it propagate.
 */
package com.cyviren.compass.ui

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import com.valnetec.drive.R
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.service.Result
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.account.Account
import com.cyviren.compass.base.imageloader.ImageLoader
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.ui.widget.CircleImageView
import com.cyviren.compass.viewmodel.AppViewModelFactory

@Tag("PersonalInfoActivity")
class PersonalInfoActivity : BaseActivity() {

    /**
     * The view model comes from the shared factory returned by AppViewModelFactory.getOrCreate().
     */
    private val personalViewModel by viewModels<PersonalInfoViewModel> {
        AppViewModelFactory.getOrCreate()
    }

    private fun initData() {
        personalViewModel.observeUserInfo(this)

        // Only a Success result triggers a refresh, and the refresh reads the Account fields
        // rather than the result's payload.
        personalViewModel.userInfo.observe(this) { result ->
            if (result is Result.Success) {
                refreshUserInfo()
            }
        }

        // A null avatar URI is ignored, so the image already shown stays.
        personalViewModel.avatarUriLiveData.observe(this) { avatarUri ->
            avatarUri?.toString()?.let { loadUserAvatar(it) }
        }

        // A failed upload leaves the displayed text unchanged.
        personalViewModel.avatarUploadLiveData.observe(this) {
            if (it.isSuccess) refreshUserInfo()
        }
    }

    private fun loadUserAvatar(url: String?) {
        ImageLoader.getInstance()
            .displayImage(url, R.drawable.default_user_head_icon, findViewById<CircleImageView>(R.id.avatar_image))
    }

    private fun refreshUserInfo() {
        findViewById<TextView>(R.id.tv_nickname).text = Account.userId
        // A null sessionToken is shown as an empty string.
        findViewById<TextView>(R.id.tv_email).text = Account.sessionToken ?: ""
    }

    override fun initView() {
        refreshUserInfo()
        loadUserAvatar(Account.email)
        findViewById<FrameLayout>(R.id.fl_avatar_container).setOnClickListener { _ ->
            personalViewModel.onAvatarClick(this)
        }
        findViewById<LinearLayout>(R.id.ll_nickname).setOnClickListener { _ ->
            personalViewModel.showNickNameDialog(this)
        }

    }

    override fun getLayoutId(): Int = R.layout.activity_personal_info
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

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            // initData runs after super.onCreate so that the observers bind to an initialised
            // lifecycle owner. An exception here skips the remaining observer setup.
            initData()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            // The result is forwarded together with this activity, so the view model can act on
            // results of screens it launched, such as from onAvatarClick.
            personalViewModel.onActivityResultProxy(
                this,
                requestCode,
                resultCode,
                data
            )
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }
}
