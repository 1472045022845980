/*
 * Shows the signed-in account's nickname, email and avatar, and lets the user change the avatar or
 * nickname through PersonalViewModel. The displayed text is always re-read from AccountSession,
 * both when the view is first filled and whenever the view model reports a successful user-info or
 * custom result. Avatar changes arrive as a uri from the view model, and activity results are
 * forwarded to the view model so it can finish its flows. Lifecycle callbacks run inside
 * runCatching, so a thrown exception is passed to GaeaExceptionCatcher instead of crashing the
 * screen.
 */
package com.jaldevel.drive.ui

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.R
import com.jaldevel.drive.account.AccountSession
import com.jaldevel.drive.base.imageloader.ImageLoader
import com.jaldevel.drive.crash.GaeaExceptionCatcher
import com.jaldevel.drive.e.ViewModelFactories
import com.jaldevel.drive.ui.widget.CircleImageView
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.service.Result

/**
 * 个人信息设置界面
 */
@Tag("PersonalInfoActivity")
class PersonalInfoActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_personal_info
    }

    /**
     * Created lazily with the factory from ViewModelFactories, so the instance only exists once
     * initData or a click first touches it.
     */
    private val personalViewModel by viewModels<PersonalViewModel> {
        ViewModelFactories.createFactory()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // If super.onCreate throws, initData is skipped and no observers are registered; the
        // failure goes to GaeaExceptionCatcher.
        runCatching {
            super.onCreate(savedInstanceState)
            initData()
        }.onFailure { GaeaExceptionCatcher.handler(it) }
    }

    override fun initView() {
        // The text and avatar are filled straight from the session, so the screen shows data
        // before any view-model result arrives.
        refreshUserInfo()
        loadUserAvatar(AccountSession.avatarUrl())

        findViewById<FrameLayout>(R.id.avatar_layout).setOnClickListener {
            // Passes the activity itself, and anything it starts comes back through
            // onActivityResult below.
            personalViewModel.pickAvatar(this)
        }
        findViewById<LinearLayout>(R.id.username_layout)
            .setOnClickListener {
                personalViewModel.editNickname(this)
            }
    }

    private fun initData() {
        personalViewModel.bindLifecycle(this)
        personalViewModel.userInfoResult().observe(this) {
            // Only a Result.Success triggers a refresh, and the refresh reads AccountSession
            // rather than the result's payload; failures leave the shown text as it was.
            if (it is Result.Success) {
                refreshUserInfo()
            }
        }
        personalViewModel.avatarUriResult().observe(this) {
            // A null emission is ignored; a non-null uri is shown through its string form.
            it?.let { uri ->
                loadUserAvatar(uri.toString())
            }
        }
        personalViewModel.customResult().observe(this) { result ->
            if (result.isSuccess()) {
                refreshUserInfo()
            }
        }
    }

    private fun loadUserAvatar(url: String) {
        // The same loader call serves both the session URL at start and picked uris later, with
        // ic_default_avatar passed alongside the target view.
        ImageLoader.instance().display(url, R.drawable.ic_default_avatar, findViewById<CircleImageView>(R.id.user_avatar))
    }

    private fun refreshUserInfo() {
        findViewById<TextView>(R.id.user_nickname).text = AccountSession.displayName
        // A null email is shown as an empty string rather than the text "null".
        findViewById<TextView>(R.id.user_email).text = AccountSession.email ?: ""
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        runCatching {
            super.onActivityResult(requestCode, resultCode, data)
            // Forwarding happens after super, so the view model sees every result, whatever its
            // request code.
            personalViewModel.handleActivityResult(this, requestCode, resultCode, data)
        }.onFailure {
            GaeaExceptionCatcher.handler(it)
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        runCatching {
            super.onPostCreate(savedInstanceState)
        }.onFailure { GaeaExceptionCatcher.handler(it) }
    }

    override fun onPostResume() {
        runCatching {
            super.onPostResume()
        }.onFailure { GaeaExceptionCatcher.handler(it) }
    }
}
