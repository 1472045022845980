/*
 * Opens a local file whose path was passed in the fragment's arguments, then immediately closes
 * both itself and its host activity. createWithUri stores the path under Intent.EXTRA_TEXT, and
 * onViewCreated reads it back through checkRContextInstall and openLocalFile. Before opening, the
 * fragment probes DocumentContext and registers RubikHolder with ContentAuthority if the probe
 * throws. The actual opening is delegated to a fragment-scoped RefreshHandler, while onStart only
 * sizes and centres the dialog window.
 */
package com.jaldevel.drive.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.lifecycle.ViewModelProvider
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.R
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.dynamic.DynamicFeatureInstaller
import com.jaldevel.drive.e.ViewModelFactories
import com.jaldevel.drive.shell.ContentAuthority
import com.jaldevel.drive.ui.preview.RefreshHandler
import com.torsavio.kotlin.extension.Bundle
import com.lanbevo.RubikHolder
import rubik.generate.context.jaldevel_com_jaldevel_drive_document.DocumentContext

class PlayDocumentFragment : AppCompatDialogFragment() {

    private val _dynamicFeatureInstaller = DynamicFeatureInstaller(
        BaseApplication.getContext(), "lib_business_document"
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The dialog has no title bar and uses the PlayDialogStyle theme.
        setStyle(STYLE_NO_TITLE, R.style.PlayDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_document_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Every key event, both down and up, finishes the host activity and is reported as
        // consumed, so the back key never merely dismisses the dialog.
        dialog?.setOnKeyListener { dialog, keyCode, event ->
            activity?.finish()
            true
        }
        checkRContextInstall()
    }

    private fun checkRContextInstall() {
        // Reading this property is only a probe: any Exception it throws leads to registering
        // RubikHolder.instance, and openLocalFile runs in both cases.
        try {
            DocumentContext.actionStrDocumentDownload
        } catch (e: Exception) {
            // r context 不存在
            ContentAuthority.register(RubikHolder.instance)
        }
        openLocalFile()

    }

    override fun onStart() {
        super.onStart()
        // The window exists by onStart, so it is centred with no padding here. Its width comes
        // from the document_width dimension, and its height wraps the content.
        dialog?.let {
            val window = it.window
            if (window != null) {
                window.setGravity(Gravity.CENTER)
                window.decorView.setPadding(0, 0, 0, 0)
                val param = window.attributes
                param.width = resources.getDimension(R.dimen.document_width).toInt()
                param.height = WindowManager.LayoutParams.WRAP_CONTENT
                window.attributes = param
            }
        }
    }

    private fun openLocalFile() {
        val filePath = arguments?.getString(Intent.EXTRA_TEXT)
        val ctx: Context? = context
        // A null or empty path, or a fragment with no context, ends the flow by dismissing and
        // finishing without opening anything.
        if (filePath.isNullOrEmpty() || ctx == null) {
            dismissAllowingStateLoss()
            activity?.finish()
            return
        } else {
            // The CloudFile is built with empty and zero fields; only localUrl carries real data,
            // namely the path from the arguments.
            val preview = CloudFile("", 0, 0L, "", "", "")

            preview.localUrl = filePath
            val curApplication = activity?.application
            if (curApplication is BaseApplication) {
                // The RefreshHandler is scoped to this fragment, and open gets the view's
                // lifecycle owner. The fragment dismisses itself and finishes the activity as soon
                // as open returns.
                val refreshHandler = ViewModelProvider(this,
                        ViewModelFactories.viewModelFactoryProvider(curApplication)).get(RefreshHandler::class.java)
                refreshHandler.open(ctx, viewLifecycleOwner, preview, "file_form_local")
                dismissAllowingStateLoss()
                activity?.finish()
            } else {

                // Any application type other than BaseApplication throws, and the message includes
                // the application instance.
                throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
            }
        }
    }

    companion object {
        /**
         * Puts the given string under Intent.EXTRA_TEXT, which is the key openLocalFile reads
         * back.
         */
        fun createWithUri(uri: String): PlayDocumentFragment {
            return PlayDocumentFragment().apply {
                arguments = Bundle {
                    Intent.EXTRA_TEXT - uri
                }
            }
        }
    }
}
