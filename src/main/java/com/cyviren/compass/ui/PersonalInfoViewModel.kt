/*
 * Drives a profile screen's avatar and nickname edits, and passes on user info from an account
 * service. An avatar change runs as a chain of activity results. The option list launches the
 * camera or the gallery, and onActivityResultProxy, which the host activity must call with its own
 * results, turns each result into the next step: crop, then upload. A successful upload publishes
 * the cropped image URI in avatarUriLiveData. tempPhotoUri and cropOutputUri carry the image
 * between these separate callbacks, and the nickname dialog is kept in a field so its submit reply
 * can update it.
 */
package com.cyviren.compass.ui

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.inputmethod.EditorInfo
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.valnetec.drive.R
import com.jaldevel.drive.common.applicationOf
import com.jaldevel.drive.common.component.ComponentManager
import com.jaldevel.drive.common.stringArrayOf
import com.jaldevel.drive.common.stringOf
import com.jaldevel.drive.kernel.system.FileUriProvider
import com.jaldevel.drive.kernel.system.file.name.FileNameProvider
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.permission.request.PermissionChecker
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.Result
import com.cyviren.compass.ScopedStorage.insertImageUri
import com.cyviren.compass.asNormalResultReceiver
import com.cyviren.compass.account.Account
import com.cyviren.compass.account.io.model.UserInfoBean
import com.cyviren.compass.account.model.CustomResult
import com.cyviren.compass.account.model.containsError
import com.cyviren.compass.account.model.isNetworkError
import com.cyviren.compass.business.widget.dialog.AboveInputDialog
import com.cyviren.compass.login.IAccount
import com.cyviren.compass.ui.manager.DialogBuilder
import com.cyviren.compass.util.NovelAddDialog
import com.cyviren.compass.viewmodel.BaseViewModel

@Tag("PersonalInfoViewModel")
class PersonalInfoViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Resolved on first use of account through the component manager's activity callback. If the
     * callback is absent or getService returns null, account is null and every account call below
     * is skipped by its safe call.
     */
    private val accountLazy = lazy {
        applicationOf()
        ComponentManager.getInstance().getActivityCallback()
            ?.getService(IAccount::class.java.name) as IAccount?
    }
    private val account: IAccount? by accountLazy

    /**
     * Set only after a successful upload, to the URI that was uploaded.
     */
    val avatarUriLiveData = MutableLiveData<Uri?>()

    private var avatarOptionsDialog: Dialog? = null

    /**
     * Private writer behind avatarUploadLiveData; the upload call's receiver posts into it.
     */
    private val avatarUploadResult = MutableLiveData<CustomResult<Bundle?>>()

    val avatarUploadLiveData: LiveData<CustomResult<Bundle?>> = avatarUploadResult

    private var loadingDialog: Dialog? = null

    // 存储修改昵称的回参结果
    val nickNameResult = MutableLiveData<CustomResult<Bundle?>>()

    private var nickNameDialog: AboveInputDialog? = null
    // 待裁剪的图像
    private var tempPhotoUri: Uri? = null
    /**
     * Where the crop step writes its image; it is created anew for each crop and handed to
     * uploadAvatar when the crop result arrives.
     */
    private var cropOutputUri: Uri? = null

    /**
     * Filled only by observeUserInfo, which copies the account service's user info into it.
     */
    private val userInfoResult = MutableLiveData<Result<UserInfoBean>>()

    val userInfo: LiveData<Result<UserInfoBean>> = userInfoResult

    /**
     * List position 0 takes a photo, 1 picks from the gallery, and any other position only closes
     * the dialog.
     */
    private fun showAvatarOptions(activity: Activity) {
        val arrays = stringArrayOf(R.array.setavatar_options)
        val dialog = DialogBuilder().createListDialog(
            activity, -1, -1, -1, -1,
            arrays, 0
        ) { _, _, position, _ ->
            val checker = PermissionChecker(activity)
            // Returning here skips dismissDialogs, so the options dialog stays open.
            if (checker.isIntercepted(11)) {
                return@createListDialog
            }
            when (position) {
                0 -> {
                    // The camera is launched only when camera permission needs no request;
                    // otherwise this branch only asks for the permission and launches nothing.
                    if (!checker.shouldRequest(Manifest.permission.CAMERA)) {
                        // Becomes null if no destination URI could be made or the launch threw,
                        // and then the later crop step does nothing.
                        tempPhotoUri = startCamera(activity)
                    } else {
                        checker.requestPermissions(
                            arrayOf(Manifest.permission.CAMERA),
                            CAMERA_PERMISSION_REQUEST_CODE
                        )
                    }
                }
                1 -> startGallery(activity)
                else -> {
                    // do nothing
                }
            }
            dismissDialogs()
        }
        dialog.setCanceledOnTouchOutside(true)
        avatarOptionsDialog = dialog
    }

    /**
     * 开启相机拍照
     */
    private fun startCamera(activity: Activity?): Uri? {
        activity ?: return null

        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // 拍照时可用临时文件保存图像
        val tempUri = createTempImageUri()
        // Without a destination URI the camera is not started and null is returned.
        if (tempUri != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            }
            intent.putExtra("return-data", false)
            // The photo is written to tempUri instead of coming back in the result data, so the
            // CAMERA_ROM branch of onActivityResultProxy never reads data.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri)
        } else {
            return null
        }
        // Yields tempUri only when the launch did not throw; any exception is logged and gives
        // null.
        return runCatching {
            activity.startActivityForResult(intent, CAMERA_ROM)
            tempUri
        }.onFailure {
            it.message.toString().e("startCarmera")
        }.getOrNull()
    }

    /**
     * 开启相册浏览器
     */
    private fun startGallery(activity: Activity?) {
        activity ?: return

        // The picked item's URI returns in the result data and is read in onActivityResultProxy.
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.type = "image/*"
        runCatching {
            activity.startActivityForResult(intent, GALLERY_ROM)
        }.onFailure {
            it.message.toString().e("startGallery")
        }
    }

    /**
     * 开启裁剪
     */
    private fun startPhotoCrop(activity: Activity?) {
        activity ?: return

        // Nothing happens when tempPhotoUri is null, so neither a crop nor an upload follows.
        tempPhotoUri?.let {
            val intent = Intent()
            // 裁剪时需要保存输出图像
            cropOutputUri = createTempImageUri()
            "startPhotoCapture input path:$tempPhotoUri output path:$cropOutputUri".d()
            // The crop action is named by string; if the launch throws, the exception is only
            // logged and the chain ends.
            intent.action = "com.android.camera.action.CROP"
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            }
            intent.setDataAndType(tempPhotoUri, "image/*")
            intent.putExtra("crop", "true")
            // 裁剪框的比例，1：1
            if (Build.MANUFACTURER.contains("huawei", true)) {
                // One manufacturer gets this aspect pair; every other device gets 1 to 1 below.
                intent.putExtra("aspectX", 9998)
                intent.putExtra("aspectY", 9999)
            } else {
                intent.putExtra("aspectX", 1)
                intent.putExtra("aspectY", 1)
            }
            // 裁剪后输出图片的尺寸大小
            intent.putExtra("outputX", 1024)
            intent.putExtra("outputY", 1024)

            intent.putExtra("scale", true)// 去黑边
            intent.putExtra("scaleUpIfNeeded", true)// 去黑边

            intent.putExtra("return-data", false)
            // The crop writes to cropOutputUri instead of returning a bitmap, which is why
            // PHOTO_CAPTURE uploads that URI.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri)
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
            // 关闭人脸识别
            intent.putExtra("noFaceDetection", true)

            runCatching {
                activity.startActivityForResult(intent, PHOTO_CAPTURE)
            }.onFailure {
                it.message.toString().e("startPhotoCapture")
            }
        }
    }

    private fun uploadAvatar(activity: Activity?, uri: Uri?) {
        activity ?: return
        // A finishing or destroyed activity can't host the loading dialog, so nothing is uploaded;
        // isDestroyed is only checked from JELLY_BEAN_MR1 on.
        if (activity.isFinishing || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed)) {
            return
        }
        // Kept in a field so dismissDialogs can close it when the upload reply arrives.
        loadingDialog = NovelAddDialog(
            activity
        ).showDialog(R.string.upload_loadingDialogTitle)
        account?.startLoginCallback(
            avatarUploadResult.asNormalResultReceiver { success, result ->
                dismissDialogs()
                if (success) {
                    avatarUriLiveData.value = uri
                } else {
                    // Checks run in order, so a network error wins over any error code; codes 100
                    // and 2 each get their own toast, and anything else gets the generic upload
                    // failure.
                    when {
                        result.isNetworkError() -> ToastUtils.showToast(
                            R.string.error_net_error
                        )
                        result.containsError(100) -> ToastUtils.showToast(
                            R.string.login_error_authcode
                        )
                        result.containsError(2) -> ToastUtils.showToast(
                            R.string.toast_err_login_sign
                        )
                        else -> ToastUtils.showToast(
                            R.string.upload_failed
                        )
                    }
                }
            }, Account.instance.getSecretKey(), Account.instance.getAccessToken(), uri
        )
    }

    private fun submitNickName() {
        // Trimmed dialog text, or null if the dialog or its text is missing; it is passed on
        // unchanged.
        val newName = nickNameDialog?.getEditText()?.text?.toString()?.trim()
        // The dialog stays in loading mode until the reply; success dismisses it and failure
        // switches it back to normal mode first.
        nickNameDialog?.switch2LoadingMode()
        account?.startLoginWithTokens(nickNameResult.asNormalResultReceiver { success, result ->
            if (success) {
                nickNameDialog?.dismiss()
            } else {
                nickNameDialog?.switch2NormalMode()
                // With a failure attached, a network error gives a notice, code 16 marks the field
                // through setErrorInfo, and other codes get the generic notice; with no failure
                // attached, the generic notice is shown too.
                result.failure?.let {
                    when {
                        result.isNetworkError() -> {
                            nickNameDialog?.setNoticeInfo(stringOf(R.string.error_net_error), true)
                        }
                        result.containsError(16) -> {
                            nickNameDialog?.setErrorInfo(
                                R.string.personal_uname_txt_err_illgalcharacters
                            )
                        }
                        else -> {
                            nickNameDialog?.setNoticeInfo(
                                stringOf(R.string.personal_uname_txt_err_other), true
                            )
                        }
                    }
                } ?: nickNameDialog?.setNoticeInfo(stringOf(R.string.personal_uname_txt_err_other), true)
            }
        },
            Account.instance.getSecretKey(),
            Account.instance.getAccessToken(), newName)
    }

    private fun dismissDialogs() {
        // Only dialogs that are showing are dismissed, and any exception from dismiss is
        // swallowed, so callbacks and onCleared can call this at any time.
        avatarOptionsDialog?.takeIf { it.isShowing }?.let { dialog ->
            runCatching {
                dialog.dismiss()
            }
        }
        loadingDialog?.takeIf { it.isShowing }?.let { dialog ->
            runCatching {
                dialog.dismiss()
            }
        }
    }

    private fun createTempImageUri(): Uri? {
        val fileName = "${FileNameProvider.generateName()}.jpeg"
        // Each call inserts a new image entry under a freshly generated name ending in .jpeg; a
        // null result makes startCamera give up.
        val tempFileUri = insertImageUri(fileName, null)
        return tempFileUri
    }

    fun onActivityResultProxy(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled result at any step ends the chain here and leaves both URIs as they were.
        if (resultCode == Activity.RESULT_CANCELED) {
            return
        }
        when (requestCode) {
            // The camera has already written to tempPhotoUri, so data is not read.
            CAMERA_ROM -> startPhotoCrop(activity)
            GALLERY_ROM -> {
                val originUri = data?.data
                // The picked URI goes through FileUriProvider before cropping, and the result
                // replaces any earlier camera URI in tempPhotoUri.
                tempPhotoUri = FileUriProvider().getTempUri(applicationOf(), originUri)
                "originUri:$originUri photoTempUri:$tempPhotoUri".d("onActivityResultProxy")
                startPhotoCrop(activity)
            }
            // cropOutputUri was set when the crop was launched and is uploaded as is.
            PHOTO_CAPTURE -> uploadAvatar(activity, cropOutputUri)
            else -> {
                // do nothing
            }
        }
    }

    fun onAvatarClick(activity: Activity?) {
        activity ?: return
        showAvatarOptions(activity)
    }

    override fun onCleared() {
        super.onCleared()
        // Closes any option or loading dialog still showing when the model goes away.
        dismissDialogs()
    }

    fun showNickNameDialog(activity: Activity?) {
        activity ?: return
        AboveInputDialog(activity, activity).apply {
            setDialogTitle(R.string.change_nickname)
            setRightBtnText(R.string.save_txt)
            editText.setHint(R.string.enter_nickname)
            val userName = Account.instance.getUserId()
            // The edit box is prefilled only when getUserId returns non-null.
            userName?.let {
                setEditContent(userName)
            }
            setRightBtnOnClickListener {
                submitNickName()
            }
            // The limit counts bytes, not characters, with USER_NAME_MAX_LENGTH at 30.
            setEditMaxByteLength(USER_NAME_MAX_LENGTH)
            // Done on the keyboard submits just like the save button; returning false keeps the
            // default editor action handling.
            editText.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitNickName()
                }
                false
            }
            // Stored so that submitNickName and its reply act on this dialog; opening another
            // dialog replaces it.
            nickNameDialog = this
            editText.requestFocus()
            show()
        }
    }

    fun observeUserInfo(lifeOwner: LifecycleOwner) {
        // Each emission is copied into userInfoResult while lifeOwner is active; each call adds
        // one more observer.
        account?.getUserInfo()?.observe(lifeOwner) { result ->
            userInfoResult.value = result
        }
    }

    companion object {
        // 拍照、相册选择的请求码
        private const val CAMERA_ROM = 10
        /**
         * The three request codes must stay distinct, because onActivityResultProxy picks the next
         * step from the request code alone.
         */
        private const val GALLERY_ROM = 11
        // 裁剪截图
        private const val PHOTO_CAPTURE = 12
        // 昵称最大字节长度
        private const val USER_NAME_MAX_LENGTH = 30
        /**
         * Sent with the camera permission request in showAvatarOptions.
         */
        private const val CAMERA_PERMISSION_REQUEST_CODE = 6
    }
}
