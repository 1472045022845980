/*
 * Shows the tutorial list screen: an intro video, buttons that open the upload, share and view
 * tutorials, a remote-upload launcher, a skip button and an optional "more" link. The fragment
 * finds the TutorialVideoLayout by id and forwards pause, resume and destroy to it. The video
 * source comes from TutorialViewModel. Its local file is preferred, and a path is observed as the
 * fallback. Each button click reports a StatisticsLogger event. An OK result from remote upload,
 * like skip, opens MainActivity and finishes the host activity.
 */
package com.jaldevel.drive.ui.tutorial

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.jaldevel.drive.BaseApplication
import com.jaldevel.drive.R
import com.jaldevel.drive.business.widget.webview.CommonWebViewActivity
import com.jaldevel.drive.offlinedownload.ui.OfflineUploadActivity
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.MainActivity
import com.jaldevel.drive.ui.tutorial.viewmodel.TutorialViewModel
import com.jaldevel.drive.util.FeatureSwitch
import com.jaldevel.drive.viewmodel.ViewModelFactories
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.show

/**
 * This request code is passed to OfflineUploadActivity.startForResult. onActivityResult itself
 * acts on any OK result without comparing codes.
 */
private const val REQUEST_CODE_REMOTE_UPLOAD = 9648

private const val TUTORIAL_MORE_URL = "https://guide-blog.example/2021/07/blog-post.html"

/**
 * Tutorial List Fragment
 */
@Tag("TutorialListFragment")
class TutorialListFragment : Fragment() {

    /**
     * The view model is created on first use, which is setFilePath in onViewCreated, once an
     * activity is attached.
     */
    private val vm by lazy { createViewModel() }

    /**
     * Null, empty or blank paths are ignored. The path is also dropped if the fragment has no
     * view.
     */
    private val pathObserver = Observer<String?> { path ->
        if (path?.isNotBlank() == true) {
            view?.findViewById<TutorialVideoLayout>(R.id.videoRoot)
                ?.setFilePath(path)
        }
    }

    /**
     * The factory comes from BaseApplication, and the provider is scoped to the host activity.
     * Throws IllegalStateException when there is no activity or its application is not a
     * BaseApplication.
     */
    private fun createViewModel(): TutorialViewModel {
        val viewModelProvider = (activity?.application as? BaseApplication)?.let {
            ViewModelProvider(activity!!, ViewModelFactories.viewModelFactoryProvider.provideFactory(it))
        } ?: (activity?.application as? BaseApplication)?.let {
            ViewModelProvider(this, ViewModelFactories.viewModelFactoryProvider.provideFactory(it))
        } ?: throw IllegalStateException("curApplication(${activity?.application}) is not BaseApplication")

        return viewModelProvider.get(TutorialViewModel::class.java)
    }

    public override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(
        R.layout.tutorial_main,
        container,
        false
    )

    /**
     * Wires the buttons, applies the "more" visibility and only then starts observing the video
     * source.
     */
    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setListener()
        setMoreButton()
        setFilePath()
    }

    /**
     * Forwarding the pause lets the video remember whether it was playing, so onResume can
     * continue it.
     */
    override fun onPause() {
        super.onPause()
        view?.findViewById<TutorialVideoLayout>(R.id.videoRoot)?.onPause()
    }

    override fun onResume() {
        super.onResume()
        view?.findViewById<TutorialVideoLayout>(R.id.videoRoot)?.onResume()
    }

    /**
     * Releases the video player of this fragment's layout.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        view?.findViewById<TutorialVideoLayout>(R.id.videoRoot)?.onDestroy()
    }

    private fun setListener() {
        view?.findViewById<TextView>(R.id.photoBackup)?.setOnClickListener {
            val fragmentActivity = activity ?: return@setOnClickListener
            // Each tutorial button replaces the content of R.id.container and adds the change to
            // the back stack, so Back returns to this list. commitAllowingStateLoss lets the
            // commit go ahead even after the state has been saved.
            fragmentActivity.supportFragmentManager.beginTransaction().replace(
                R.id.container,
                UploadTutorialFragment(),
                ""
            ).addToBackStack(null).commitAllowingStateLoss()
            StatisticsLogger.reportEvent("user_guide_page_photo_click")
        }

        view?.findViewById<TextView>(R.id.tvShareFile)?.setOnClickListener {
            val fragmentActivity = activity ?: return@setOnClickListener
            fragmentActivity.supportFragmentManager.beginTransaction().apply {
                replace(
                    R.id.container,
                    ShareTutorialFragment(),
                    ""
                ).addToBackStack(null).commitAllowingStateLoss()
            }
            StatisticsLogger.reportEvent("user_guide_page_share_click")
        }

        view?.findViewById<AppCompatTextView>(R.id.tvViewFile)?.setOnClickListener {
            val fragmentActivity = activity ?: return@setOnClickListener
            fragmentActivity.supportFragmentManager.beginTransaction().apply {
                replace(
                    R.id.container,
                    ViewTutorialFragment(),
                    ""
                ).addToBackStack(null).commitAllowingStateLoss()
            }
            StatisticsLogger.reportEvent("user_guide_page_multi_terminal_click")
        }

        view?.findViewById<TextView>(R.id.remote_upload)?.setOnClickListener {
            // The launch goes through this fragment, so the result is delivered to
            // onActivityResult below.
            OfflineUploadActivity.startForResult(this, REQUEST_CODE_REMOTE_UPLOAD)
            StatisticsLogger.reportEvent("user_guide_page_remote_upload_click")
        }

        view?.findViewById<TextView>(R.id.tvSkip)?.setOnClickListener {
            // Finishing the host activity keeps Back from returning to the tutorial after
            // skipping.
            startActivity(Intent(activity, MainActivity::class.java))
            activity?.finish()
            StatisticsLogger.reportEvent("user_guide_page_skip_click")
        }

        val remoteUploadBtn = view?.findViewById<TextView>(R.id.remote_upload)
        // The remote-upload button follows the feature switch, and its show event is reported only
        // when it is made visible.
        if (FeatureSwitch.isRemoteUploadEnabled()) {
            remoteUploadBtn?.visibility = View.VISIBLE
            StatisticsLogger.reportEvent("user_guide_page_remote_upload_show")
        } else {
            remoteUploadBtn?.visibility = View.GONE
        }
    }

    private fun setMoreButton() {
        // A missing or null "from" argument counts as "king_kong", and the more button is shown
        // only for that value.
        val from = arguments?.getString("from", "king_kong") ?: "king_kong"
        when (from == "king_kong") {
            true -> view?.findViewById<TextView>(R.id.moreTv)?.show()
            else -> view?.findViewById<TextView>(R.id.moreTv)?.hide()
        }
        view?.findViewById<TextView>(R.id.moreTv)?.setOnClickListener {
            // The click does nothing once the fragment is detached from its activity.
            CommonWebViewActivity.startActivity(activity ?: return@setOnClickListener, TUTORIAL_MORE_URL)
        }
    }

    private fun setFilePath() {
        // Falls back to the path source when no usable local file is available
        vm.videoFile.observe(viewLifecycleOwner) { file ->
            if (file?.absolutePath?.isNotBlank() == true) {
                view?.findViewById<TutorialVideoLayout>(R.id.videoRoot)
                    ?.setFilePath(file.absolutePath)
            } else {
                vm.videoPath.observe(viewLifecycleOwner, pathObserver)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // On an OK result the user goes to MainActivity and the host activity is finished. Any
        // other result keeps the tutorial open.
        if (resultCode == Activity.RESULT_OK) {
            startActivity(Intent(activity, MainActivity::class.java))
            activity?.finish()
        }
    }
}
