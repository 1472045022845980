/*
 * Gathers safe box helpers: checking the stored token's age, fetching and caching the public key
 * and salt, hashing and encrypting a password, choosing which safe box screen to open, and
 * reporting errors with toasts or a frozen dialog. The helpers share state only through
 * ConfigManager3.store keys: the token and its save time, the public key and salt, the
 * password-initialized flag and the time the box was left. The salt from fetchPubKeyAndSalt goes
 * to hashPasswordWithSalt, whose result plus the public key are what encryptPassword takes.
 */
package com.cyviren.compass.safebox

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.annotation.WorkerThread
import com.valnetec.drive.R
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.jaldevel.drive.kernel.system.TimeProvider
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.kernel.util.encode.RsaUtils
import com.jaldevel.drive.kernel.util.encode.Sha256Utils
import com.jaldevel.drive.network.base.CommonParameters
import com.cyviren.compass.safebox.activity.MySafeBoxActivity
import com.cyviren.compass.safebox.activity.SafeBoxIntroduceActivity
import com.cyviren.compass.safebox.activity.SafeBoxUnlockActivity
import com.cyviren.compass.safebox.domain.SafeBoxPubResponse
import com.cyviren.compass.safebox.server.safeBoxPub
import java.util.Formatter
import java.util.Locale

object SafeBoxUtils {

/**
 * 检查Token是否过期。过期逻辑：存储Token的时刻早于当前时刻50000毫秒。
 */
fun isTokenExpired(): Boolean {
    val token = ConfigManager3.store.getString("key_safe_box_token")
    if (TextUtils.isEmpty(token)) {
        return true
    }
    val lastTokenSaveTime =
        ConfigManager3.store.getLong("key_last_save_token_time")
    // For example, a token saved at 1,000,000 counts as expired once the current time passes
    // 1,050,000.
    return System.currentTimeMillis() - lastTokenSaveTime > 50000
}

fun encryptPassword(hashedPwd: String, pubKey: String): String {
    // Divides TimeProvider.now() by 1000 and zero-pads it to ten digits. An English locale keeps
    // the digits ASCII; for example, 5000 becomes "0000000005".
    val now = Formatter(Locale.ENGLISH).format("%010d", TimeProvider.now() / 1000).toString()
    // The plaintext is the timestamp, then the hash, then their combined length. With a
    // 64-character hash, "74" is appended.
    val contentRODES = "$now$hashedPwd${(now.length + hashedPwd.length)}"
    // Newlines are stripped so that a key stored with line breaks still parses as one string.
    return RsaUtils.encryptByPublicKey(contentRODES, pubKey.replace("\n", ""))
}

/**
 * 获取PubKey&SaltKey
 */
@WorkerThread
fun fetchPubKeyAndSalt(
    commonParameters: CommonParameters
): Pair<String, String>? {
    // When both values are cached, they are returned without a network call.
    val pubKey = ConfigManager3.store.getString("key_safe_box_pub_key")
    val saltKey = ConfigManager3.store.getString("key_safe_box_salt_key")
    // 如果本地还没有存储过key，则走请求保存流程
    if (pubKey.isNullOrEmpty() || saltKey.isNullOrEmpty()) {
        (safeBoxPub(commonParameters) as SafeBoxPubResponse?)?.let {
            if (it.isSuccess) {
                ConfigManager3.store.putString("key_safe_box_salt_key", it.p2)
                ConfigManager3.store.putString("key_safe_box_pub_key", it.p1)
                // p2 is stored as the salt and p1 as the public key. The pair is (salt, public
                // key), the same order as the cached branch.
                return Pair(it.p2, it.p1)
            }
        }
    } else {
        return Pair(saltKey, pubKey)
    }

    // Reached when the response is null or unsuccessful. Nothing is cached, so the next call
    // requests again.
    return null
}

/**
 * 根据密码是否已初始化以及离开保险箱的时间，决定跳转到介绍页、保险箱页还是解锁页面
 */
fun openSafeBox(
    context: Context,
    unSafeEntryInfo: CloudFile? = null,
    replaceCurrentPage: Boolean = false
) {
    val isInitPwd = ConfigManager3.store.getBoolean(
        "key_safe_box_pwd_already_init",
        false
    )
    if (!isInitPwd) {
        // 未初始化用户，跳到介绍页
        SafeBoxIntroduceActivity.launch(context)
    } else {
        val leave = ConfigManager3.store.getLong("key_safe_box_leave", 0)
        // Unlock is required when replacing the current page or when at least 60000 ms have passed
        // since the leave time. Leaving 59 s ago opens the box directly with unSafeEntryInfo; at
        // 60 s the unlock page opens. With the default leave time of 0, the elapsed time is huge,
        // so unlock is shown.
        if (replaceCurrentPage || System.currentTimeMillis() - leave >= 60000L
        ) {
            SafeBoxUnlockActivity.launch(context)
        } else {
            MySafeBoxActivity.launch(context, unSafeEntryInfo)
        }
    }
}

/**
 * 密码加盐后计算 sha256
 */
fun hashPasswordWithSalt(
    pwd: String,
    saltStr: String
): String {
    // The salt is appended after the password, so "abc" with salt "xy" hashes the UTF-8 bytes of
    // "abcxy".
    return Sha256Utils.sha256((pwd + saltStr).toByteArray())
}

/**
 * 处理请求返回的错误码
 */
fun handleErrorCode(errorNo: Int?, leftFrozenSeconds: Int?, activity: Activity) {
    when (errorNo) {
        // A null error code shows a toast by its numeric resource id.
        null -> {
            ToastUtils.show(2132279565)
        }

        95011 -> {
            // 未初始化
            ConfigManager3.store.putBoolean(
                "key_safe_box_pwd_already_init",
                false
            )
            ToastUtils.show(R.string.error_safe_box_not_init)
            activity.finish()
        }

        22, 23 -> {
            ToastUtils.show(R.string.error_safe_box_wrong_password)
        }

        95013 -> {
            ToastUtils.show(R.string.error_safe_box_no_network)
        }

        95013 -> {
            ToastUtils.show(R.string.error_safe_box_deleted)
        }

        95015 -> {
            ToastUtils.show(R.string.error_safe_box_premission_denied)
        }

        else -> {
            // Any other code shows the frozen dialog when a remaining freeze time is supplied, and
            // a generic failure toast otherwise.
            if (leftFrozenSeconds != null) {
                showFrozenDialog(activity, leftFrozenSeconds)
            } else {
                ToastUtils.show(R.string.failed)
            }
        }
    }
}

/**
 * 冻结提示弹窗
 */
fun showFrozenDialog(activity: Activity, leftFrozenSeconds: Int) {
    val dialog = Dialog(activity, R.style.ModerDialogTheme)
    val view = View.inflate(
        activity, R.layout.dialog_safe_box_frozen, null
    )

    // Cancel both dismisses the dialog and finishes the activity.
    view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
        dismissFrozenDialog(dialog, activity, it)
    }
    val tvHint = view.findViewById<TextView>(R.id.tvContent)

    // 剩余秒数换算为分钟，不足一分钟按一分钟显示
    val leftMinute = leftFrozenSeconds / 60
    val remainSeconds = leftFrozenSeconds % 60
    // Rounds up to whole minutes: 61 s shows 2, 120 s shows 2, 0 s shows 0.
    val displayMinutes = if (remainSeconds == 0) leftMinute else leftMinute + 1
    tvHint.text =
        activity.getString(R.string.safe_box_forzen_hint, displayMinutes.toString())

    dialog.setContentView(view)
    dialog.show()
}

private fun dismissFrozenDialog(dialog: Dialog, activity: Activity, view: View) {
    dialog.dismiss()
    activity.finish()
}

/**
 * 打开解锁页，解锁后回到保险箱内容页
 */
fun openLockPage(context: Context, click: Boolean = false) {
    SafeBoxUnlockActivity.launch(context, SafeBoxUnlockActivity.TO_SAFE_BOX_PAGE)
}
}
