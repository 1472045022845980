/*
 * Keeps the safe-box token refreshed and decides when the box must lock again. startChecking
 * registers for foreground and background events and schedules a refresh on a main-looper handler.
 * Each refresh runs SafeBoxVerifyPwdUseCase with an empty password, observes the result, and
 * reschedules itself 50 s later. A result with errorNum 0 stores the token and its save time in
 * ConfigManager3 and posts the token. Otherwise, if SafeBoxUtils reports the token expired, it
 * posts an empty token and sets lockedLive. stopChecking removes the listener, the observer and
 * all pending messages.
 */
package com.cyviren.compass.safebox.usecase

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.torsavio.kotlin.service.Result
import com.cyviren.compass.AppStatusManager
import com.cyviren.compass.safebox.SafeBoxUtils
import com.cyviren.compass.safebox.domain.SafeBoxTokenLocalResponse

class SafeBoxTokenChecker : Handler.Callback, AppStatusManager.AppStatusListener {

    val tokenLive = MutableLiveData<String>()
    val lockedLive = MutableLiveData<Boolean>()
    /**
     * Because the handler uses the main looper, handleMessage runs on the main thread, where
     * LiveData.setValue is allowed.
     */
    private val handler = Handler(Looper.getMainLooper(), this)
    private var verifyResult: LiveData<Result<SafeBoxTokenLocalResponse>>? = null
    /**
     * A failed Result gives null data, so the errorNum check fails and the code falls through to
     * the expiry check; if the token is not expired nothing is posted.
     */
    private val verifyObserver: Observer<Result<SafeBoxTokenLocalResponse>> = Observer { result ->
        val tokenResponse = (result as? Result.Success)?.data
        if (tokenResponse?.errorNum == 0) {
            saveToken(result)
            removeVerifyObserver()
            return@Observer
        }
        if (SafeBoxUtils.isTokenExpired()) {
            // Writing 0 makes the next onForeground compute now minus 0, which is far above 60 000
            // ms, so the box locks again.
            ConfigManager3.getConfig().putLong(KEY_SAFE_BOX_LEAVE, 0L)
            tokenLive.value = ""
            lockedLive.value = true
        }
        removeVerifyObserver()
    }

    private fun saveToken(result: Result<SafeBoxTokenLocalResponse>) {
        val config = ConfigManager3.getConfig()
        config.putLong(KEY_LAST_SAVE_TOKEN_TIME, System.currentTimeMillis())
        config.putString(KEY_SAFE_BOX_TOKEN, result.data?.secretToken)
        tokenLive.value = result.data?.secretToken
    }

    private fun removeVerifyObserver() {
        // Does nothing when no request has been made yet.
        verifyResult?.removeObserver(verifyObserver)
    }

    override fun onBackground(activity: Activity?) {
        ConfigManager3.getConfig().putLong(KEY_SAFE_BOX_LEAVE, System.currentTimeMillis())
        // Stops refreshes while the app is in the background; only onForeground or startChecking
        // schedules them again.
        handler.removeMessages(MSG_REFRESH_TOKEN)
    }

    override fun onForeground(activity: Activity) {
        val leaveTimeInMs = ConfigManager3.getConfig().getLong(KEY_SAFE_BOX_LEAVE).let {
            System.currentTimeMillis() - it
        }
        // Away too long: the safe box has to be unlocked again
        if (leaveTimeInMs > LOCK_AFTER_LEAVE_MS) {
            lockedLive.value = true
            return
        }
        handler.sendEmptyMessage(MSG_REFRESH_TOKEN)
    }

    fun startChecking(firstUse: Boolean) {
        AppStatusManager.getInstance().addListener(this)
        // With firstUse true the first refresh waits a full 50 000 ms; otherwise it runs
        // immediately.
        val delay = if (firstUse) {
            TOKEN_REFRESH_INTERVAL_MS
        } else {
            0L
        }
        handler.sendEmptyMessageDelayed(MSG_REFRESH_TOKEN, delay)
    }

    override fun handleMessage(msg: Message): Boolean {
        if (msg.what == MSG_REFRESH_TOKEN) {
            val app = BaseShellApplication.getContext()
            // Detaching from the previous request's LiveData first stops a late result from it
            // from reaching verifyObserver after verifyResult is replaced.
            removeVerifyObserver()
            verifyResult = SafeBoxVerifyPwdUseCase(app, "").action.invoke()
            verifyResult?.observeForever(verifyObserver)
            // Clearing pending messages keeps only one refresh queued; the 50 s interval is
            // shorter than the 60 s lock threshold.
            handler.removeMessages(MSG_REFRESH_TOKEN)
            handler.sendEmptyMessageDelayed(
                MSG_REFRESH_TOKEN,
                TOKEN_REFRESH_INTERVAL_MS
            )
        }
        return true
    }

    fun stopChecking() {
        removeVerifyObserver()
        AppStatusManager.getInstance().removeListener(this)
        // A null token removes every message and callback on this handler.
        handler.removeCallbacksAndMessages(null)
    }

    private companion object {
        const val MSG_REFRESH_TOKEN = 17
        const val KEY_SAFE_BOX_LEAVE = "key_safe_box_leave"
        const val KEY_LAST_SAVE_TOKEN_TIME = "key_last_save_token_time"
        const val KEY_SAFE_BOX_TOKEN = "key_safe_box_token"
        const val LOCK_AFTER_LEAVE_MS = 60000L
        const val TOKEN_REFRESH_INTERVAL_MS = 50000L
    }
}
