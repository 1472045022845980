/*
 * Shows a centered progress dialog while it hands a local file URI to OpenFileViewModel, then
 * closes itself and its host activity. newInstance stores the URI in the arguments. Once the view
 * exists, onViewCreated calls checkRContextInstall, which installs the document route aggregate
 * when the document context cannot be read and then calls openLocalFile. openLocalFile reads the
 * URI back, starts opening the file, then dismisses the dialog and finishes the activity.
 */
package com.cyviren.compass.ui

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.lifecycle.ViewModelProvider
import com.valnetec.drive.R
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.shell.installDocumentAggregate
import com.torsavio.kotlin.extension.Bundle
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.dynamic.DynamicFeatureManager
import com.cyviren.compass.ui.preview.OpenFileViewModel
import com.cyviren.compass.viewmodel.AppViewModelFactory
import app.route.registry.RouteRegistry
import rubik.generate.context.jaldevel_com_jaldevel_drive_document.DocumentContext

class PlayDocumentFragment : AppCompatDialogFragment() {

    private val _dynamicFeatureInstaller = DynamicFeatureManager(
        BaseShellApplication.getContext(),
        "lib_business_document"
    )

    private fun checkRContextInstall() {
        // Any exception from this probe, not only a missing module, leads to the install, and
        // openLocalFile runs afterwards in both cases.
        try {
            // Reading the document context fails while the document module is not installed
            DocumentContext.getActionStrDocumentDownload()
        } catch (e: Exception) {
            RouteRegistry.installDocumentAggregate()
        }
        openLocalFile()
    }

    private fun openLocalFile() {
        val uriString = arguments?.getString(Intent.EXTRA_TEXT)
        val context = context
        // With no URI or a detached fragment there is nothing to open, so the dialog and activity
        // close at once.
        if (uriString.isNullOrEmpty() || context == null) {
            dismissAllowingStateLoss()
            activity?.finish()
            return
        }
        
        val file = CloudFile("", 0, 0L, "", "", "")
        file.localUrl = uriString
        val curApplication = activity?.application
        // The check also smart-casts curApplication to BaseApplication for AppViewModelFactory,
        // and a null application from a missing activity throws here too.
        if (curApplication !is BaseApplication) {
            throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
        }
        // viewLifecycleOwner is only available once the view exists, which is why this path starts
        // from onViewCreated.
        ViewModelProvider(this, AppViewModelFactory.getInstance(curApplication)).get(OpenFileViewModel::class.java)
            .openFile(context, viewLifecycleOwner, file, "file_form_local")
        dismissAllowingStateLoss()
        activity?.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.Moder_FragmentDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_only_progress, container, false)
    }

    override fun onStart() {
        super.onStart()
        // The attributes are read, edited and assigned back so the window applies the 300dp width
        // and the content height.
        dialog?.window?.let {
            val params = it.attributes
            it.setGravity(Gravity.CENTER)
            it.decorView.setPadding(0, 0, 0, 0)
            params.width = resources.getDimension(R.dimen.dimen_300dp).toInt()
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            it.attributes = params
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Every key event, back included, finishes the host activity and is reported as handled.
        dialog?.setOnKeyListener { _, _, _ ->
            activity?.finish()
            true
        }
        checkRContextInstall()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        fun newInstance(uri: String): PlayDocumentFragment {
            val fragment = PlayDocumentFragment()
            // The URI goes under Intent.EXTRA_TEXT, the key openLocalFile reads.
            fragment.arguments = Bundle {
                Intent.EXTRA_TEXT - uri
            }
            return fragment
        }
    }
}
