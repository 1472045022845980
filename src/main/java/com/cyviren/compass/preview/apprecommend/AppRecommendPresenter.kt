package com.cyviren.compass.preview.apprecommend

import android.database.Cursor
import com.cyviren.compass.preview.apprecommend.ui.IAppRecommendView
import com.jaldevel.drive.kernel.util.RFile

/** Opens the file with the app chosen in the recommendation list and saves it as default. */
class AppRecommendPresenter(private val view: IAppRecommendView) {

    private val helper = AppRecommendHelper()

    fun openFileWithApp(file: RFile?, selected: Cursor?) {
        open(file, selected, file?.let { AppRecommendHelper.getMimeType(it.extension()) })
    }

    /** Any app: the file goes out with the generic type, since the app may not declare it. */
    fun openFileWithAnyApp(file: RFile?, selected: Cursor?) {
        open(file, selected, "*/*")
    }

    private fun open(file: RFile?, selected: Cursor?, mime: String?) {
        val context = view.context ?: return
        if (file == null || mime == null || !file.exists()) {
            view.onOpenFileError(AppRecommendHelper.OpenFileError.LOCAL_FILE_ERROR)
            return
        }
        if (selected == null) {
            view.onOpenFileError(AppRecommendHelper.OpenFileError.PACKAGE_NAME_ERROR)
            return
        }
        val pkg = selected.getString(selected.getColumnIndexOrThrow("pkg_name"))
        val cls = selected.getString(selected.getColumnIndexOrThrow("class_name"))
        val error = helper.startView(context, file, mime, pkg, cls)
        if (error != null) view.onOpenFileError(error) else view.onOpenFileFinish(pkg, cls, mime)
    }

    fun saveDefaultApp(packageName: String, className: String?, mimeType: String) {
        val context = view.context ?: return
        helper.saveDefaultApp(context, packageName, className, mimeType)
    }
}
