/*
 * Keeps the signed-in account as a single in-memory AccountInfo and mirrors each change made
 * through setAccountInfo to a LiveData and, as JSON, to an ObjectStore entry. setAccountInfo
 * updates memory and LiveData at once and queues the disk write on a coroutine guarded by a mutex.
 * loadAccountInfoFromDisk reads the entry back synchronously. login and logout change the account,
 * send a package-scoped broadcast that requires a permission, then walk the registered
 * OnLoginCallBack list in order. Most other members are getters, setters and Java-facing aliases
 * over AccountInfo fields and plain flags.
 */
package com.cyviren.compass.account

import android.content.Context
import android.content.Intent
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.architecture.config.ConfigManager2
import com.jaldevel.drive.kernel.util.UkUtils
import com.jaldevel.drive.kernel.util.encode.EncodeUtil
import com.google.gson.Gson
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.united.core.os.livedata.LiveDataUtils
import com.cyviren.compass.account.model.AccountInfo
import com.cyviren.compass.account.model.WebMasterInfo
import com.bralatec.library.objectpersistence.ObjectStore
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Holds the current account, persists it and notifies login and logout listeners.
 */
@Tag("Account")
object Account {
    /**
     * This is the ObjectStore key that saveAccountInfoToDisk writes and loadAccountInfoFromDisk
     * reads.
     */
    private const val accountInfoCatchKey = "account_info_catch_key"

    private val gsonLazy = lazy { Gson() }

    /**
     * The mutex serialises disk writes, so one save never runs against the store while another
     * still holds it.
     */
    private val diskWriteMutex = Mutex()
    /**
     * The store is built from the application context on first use, so nothing is opened until an
     * account is read or written.
     */
    private val repositoryLazy = lazy { ObjectStore(BaseShellApplication.getContext()) }

    /** Current account info */
    private var accountInfo: AccountInfo? = null

    /**
     * Only setAccountInfo and loadAccountInfoFromDisk update this; no member here exposes it.
     */
    private val accountLiveData = MutableLiveData<AccountInfo?>()

    /** Login and logout callbacks */
    private val loginCallbacks = arrayListOf<OnLoginCallBack>()

    /**
     * Unlike the other flags this is an AtomicBoolean, so reads and writes from different threads
     * see a consistent value.
     */
    private val loginInFlight = AtomicBoolean(false)

    private var loginStatus = 0

    private var loginType = 0

    private var loginInProgress = false

    private var loggedOut = false

    /**
     * The callback is only stored and returned by its getter; nothing in this object invokes it.
     */
    private var loginResultCallback: ((code: String, msg: String) -> Unit)? = null

    private var extra: String? = null

    /** Web master info */
    var webMasterInfo = WebMasterInfo()

    fun setLoginType(type: Int) {
        loginType = type
    }

    fun isLoggedOut() = loggedOut

    fun setLoginInProgress(inProgress: Boolean) {
        loginInProgress = inProgress
    }

    fun isLoginInProgress() = loginInProgress

    fun setLoginResultCallback(callback: ((code: String, msg: String) -> Unit)?) {
        loginResultCallback = callback
    }

    fun getLoginResultCallback(): ((code: String, msg: String) -> Unit)? = loginResultCallback

    fun getExtra(): String? = extra

    /**
     * Whether the current state is logged in
     */
    fun hasValidSession(): Boolean {
        val uid = accountInfo?.uid
        val key = accountInfo?.nduss
        // The session counts as valid only when both uid and nduss are non-blank.
        return !uid.isNullOrBlank() && !key.isNullOrBlank()
    }

    fun addLoginCallBack(callback: OnLoginCallBack) {
        // A callback added while a session is valid gets onLogin immediately, before it joins the
        // list. Duplicates are not filtered, so a callback added twice receives every later
        // notification twice.
        if (hasValidSession()) callback.onLogin()
        loginCallbacks.add(callback)
    }

    fun removeLoginCallBack(callback: OnLoginCallBack) {
        runCatching {
            // This removes one occurrence; runCatching swallows any failure, and an unknown
            // callback is simply left absent.
            if (loginCallbacks.contains(callback)) loginCallbacks.remove(callback)
        }
    }

    /**
     * Returns the stored headUrl, the same field that getEmail and getAvatarUrl read, or an empty
     * string when no account is held.
     */
    fun getUserId(): String = accountInfo?.headUrl ?: ""

    /**
     * Reads uid; getToken, getUid and the accessToken and uid properties all route through here.
     */
    fun getAccessToken(): String = accountInfo?.uid ?: ""

    fun getToken(): String = getAccessToken()

    fun getSecretKey(): String = accountInfo?.nduss ?: ""

    fun getSessionToken(): String? = accountInfo?.bindEmail

    /** The avatar's URL (headUrl of the login answer). */
    fun getAvatarUrl(): String? = accountInfo?.headUrl

    /**
     * Reads uk, the same field the uk property returns, and gives 0 when no account is held.
     */
    fun getExpireTime(): Long = accountInfo?.uk ?: 0L

    fun getDisplayName(): String = accountInfo?.displayName ?: ""

    fun getLoginType(): Int = loginType

    /** The same object, for callers that reach it as Account.instance or Account.getInstance(). */
    @JvmField
    val instance: Account = this

    fun getInstance(): Account = this

    fun isLogin(): Boolean = hasValidSession()

    fun isLoggedIn(): Boolean = hasValidSession()

    fun getUid(): String = getAccessToken()

    fun getUserName(): String = accountInfo?.bindEmail ?: ""

    val accessToken: String
        @JvmName("accessTokenValue") get() = getAccessToken()

    val secretKey: String
        @JvmName("secretKeyValue") get() = getSecretKey()

    val nduss: String
        get() = getSecretKey()

    val uid: String
        @JvmName("uidValue") get() = getUid()

    val uk: Long
        get() = accountInfo?.uk ?: 0L

    val expireTime: Long
        @JvmName("expireTimeValue") get() = getExpireTime()

    val userId: String
        @JvmName("userIdValue") get() = getUserId()

    val displayName: String
        @JvmName("displayNameValue") get() = getDisplayName()

    val sessionToken: String?
        @JvmName("sessionTokenValue") get() = getSessionToken()

    var email: String?
        @JvmName("emailValue") get() = getEmail()
        @JvmName("assignEmail") set(value) {
            setEmail(value)
        }

    var username: String?
        @JvmName("usernameValue") get() = accountInfo?.bindEmail
        @JvmName("assignUsername") set(value) {
            setUsername(value)
        }

    var phoneNumber: String?
        @JvmName("phoneNumberValue") get() = accountInfo?.displayName
        @JvmName("assignPhoneNumber") set(value) {
            setPhoneNumber(value)
        }

    var encryptedToken: String?
        @JvmName("encryptedTokenValue") get() = accountInfo?.uk?.let { UkUtils.encrypt(it.toString()) }
        @JvmName("assignEncryptedToken") set(value) {
            setEncryptedToken(value)
        }

    fun getLoginStatus() = loginStatus

    fun setPassword(password: String?) {
        // A null or blank password, or a missing account, leaves the state unchanged.
        if (password.isNullOrBlank()) return
        // Only the encoded form is stored. checkPassword encodes its input with the same flag and
        // compares, so both places must keep the same EncodeUtil.encode call.
        val copy = getAccountInfo()?.copy(lockPassword = EncodeUtil.encode(password, true)) ?: return
        setAccountInfo(accountInfo = copy)
    }

    fun getAccountInfo(): AccountInfo? = accountInfo

    fun setUsername(username: String?): Boolean {
        // Each setter of this kind copies the current AccountInfo with one field changed, and
        // returns false without effect when no account exists.
        val copy = getAccountInfo()?.copy(bindEmail = username) ?: return false
        setAccountInfo(accountInfo = copy)
        return true
    }

    fun setEmail(email: String?): Boolean {
        val copy = getAccountInfo()?.copy(headUrl = email) ?: return false
        setAccountInfo(accountInfo = copy)
        return true
    }

    fun setPhoneNumber(phone: String?): Boolean {
        val copy = getAccountInfo()?.copy(displayName = phone) ?: return false
        setAccountInfo(accountInfo = copy)
        return true
    }

    fun setEncryptedToken(token: String?): Boolean {
        // The token passes through UkUtils.encrypt and then parseUk, and the resulting Long
        // replaces uk.
        val copy = getAccountInfo()?.copy(uk = UkUtils.parseUk(UkUtils.encrypt(token))) ?: return false
        setAccountInfo(accountInfo = copy)
        return true
    }

    fun setLoginInFlight(value: Boolean) {
        loginInFlight.set(value)
    }

    fun isLoginInFlight() = loginInFlight.get()

    fun login(
        accountInfo: AccountInfo
    ) {
        // The account is stored before the broadcast and callbacks, so onLogin handlers already
        // see the new values through the getters.
        setAccountInfo(accountInfo)
        loggedOut = false
        // Broadcast the login inside the app
        val intent = Intent("com.cyviren.compass.ACTION_LOGIN").apply {
            // Restricting the intent to this app's package keeps the broadcast inside the app, and
            // receivers must also hold the named permission.
            setPackage(BaseShellApplication.getContext().packageName)
        }
        BaseShellApplication.getContext()
            .sendBroadcast(intent, "com.valnetec.drive.permission.BROADCAST")
        notifyLogin()
    }

    fun onLoginStateChanged(showLogin: Boolean) {
    }

    fun setLastLoginAccountId(accountId: String) {
        // This value is kept in ConfigManager2, apart from AccountInfo, and logout does not clear
        // it.
        ConfigManager2.getInstance().putString("last_login_account_id", accountId)
    }

    fun getLastLoginAccountId(): String = ConfigManager2.getInstance().getString("last_login_account_id")

    fun hasPassword(): Boolean = !getAccountInfo()?.lockPassword.isNullOrBlank()

    fun getEmail(): String? = getAccountInfo()?.headUrl

    fun checkPassword(password: String?): Boolean =
        getAccountInfo()?.lockPassword == EncodeUtil.encode(password, true)

    fun clearSecret(): Boolean {
        // Clears only lockPassword; uid and nduss stay, so hasValidSession is unaffected.
        val copy = getAccountInfo()?.copy(lockPassword = null) ?: return false
        setAccountInfo(accountInfo = copy)
        return true
    }

    fun logout(mContext: Context) {
        // Clearing the account also writes null to disk and resets webMasterInfo, as done in
        // setAccountInfo.
        setAccountInfo(accountInfo = null)
        loggedOut = true
        // Broadcast the logout inside the app
        val intent = Intent("com.cyviren.compass.ACTION_LOGOUT").apply {
            setPackage(mContext.packageName)
        }
        mContext.sendBroadcast(intent, "com.valnetec.drive.permission.BROADCAST")
        notifyLogout()
    }

    private fun setAccountInfo(accountInfo: AccountInfo?) {
        this.accountInfo = accountInfo
        LiveDataUtils.updateValue(accountLiveData, accountInfo)
        saveAccountInfoToDisk(accountInfo)
        if (accountInfo == null) {
            // Only a cleared account replaces webMasterInfo; storing a non-null account keeps
            // whatever value it held.
            webMasterInfo = WebMasterInfo()
        }
    }

    private fun saveAccountInfoToDisk(accountInfo: AccountInfo?) {
        // UNDISPATCHED runs the coroutine on the calling thread up to its first suspension, so the
        // lock is tried before this method returns. The write itself may finish later, on
        // whichever thread resumes it.
        GlobalScope.launch(start = CoroutineStart.UNDISPATCHED) {
            diskWriteMutex.withLock {
                if (accountInfo == null) {
                    repository.putSuspend(accountInfoCatchKey, null)
                    // Returning from inside withLock still releases the mutex, because withLock
                    // unlocks in a finally block.
                    return@launch
                }
                repository.putSuspend(accountInfoCatchKey, gson.toJson(accountInfo))
            }
        }
    }

    fun loadAccountInfoFromDisk() {
        // The read runs synchronously on the calling thread, unlike the asynchronous save.
        val json = repository.get(
            accountInfoCatchKey,
            String::class.java
        )
        val result = runCatching {
            // Gson returns null for a null or empty string, giving no account, while malformed
            // JSON throws, is logged and also leaves no account.
            gson.fromJson(json, AccountInfo::class.java)
        }
        result.onFailure { it.e() }
        // The value is assigned directly rather than through setAccountInfo, so loading neither
        // rewrites the store nor resets webMasterInfo.
        this.accountInfo = result.getOrDefault(null)
        LiveDataUtils.updateValue(accountLiveData, accountInfo)
        if (accountInfo != null) {
            // Only callbacks registered before the load are notified here; callbacks added later
            // get onLogin from addLoginCallBack instead.
            notifyLogin()
        }
    }

    private fun notifyLogin() {
        // The size is captured once, so callbacks added during the loop are skipped this round,
        // and getOrNull returns null instead of throwing when entries are removed. Example: with
        // three callbacks, if the first removes itself, index 1 holds the former third and index 2
        // is null, so the former second is not called.
        val callbackSize = loginCallbacks.size
        for (i in 0 until callbackSize) {
            loginCallbacks.getOrNull(i)?.onLogin()
        }
    }

    private fun notifyLogout() {
        // This uses the same index-based walk as notifyLogin and handles changes during the loop
        // the same way.
        val callbackSize = loginCallbacks.size
        for (i in 0 until callbackSize) {
            loginCallbacks.getOrNull(i)?.onLogout()
        }
    }

    /**
     * This getter and the one for repository create their lazy values on first access.
     */
    private val gson: Gson get() = gsonLazy.value

    private val repository: ObjectStore
        get() = repositoryLazy.value
}
