/*
 * Shows the new-user tutorial menu: a video at the top and buttons that lead to detailed tutorial
 * pages, remote upload, a help page or straight into MainActivity. The video source comes from a
 * TutorialViewModel scoped to the host activity. A local file from thirdVideo is preferred, with
 * the thirdVideoUrl value as the fallback. Detail pages replace the host's container and are
 * pushed on the back stack, so their back buttons return here. The video layout follows this
 * fragment's pause, resume and destroy callbacks, and most taps report a statistics event.
 */
package com.cyviren.compass.ui.tutorial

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
import com.valnetec.drive.R
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.show
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.business.paths.AppConfig
import com.cyviren.compass.business.widget.webview.CommonWebViewActivity
import com.cyviren.compass.offlinedownload.ui.OfflineUploadActivity
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.MainActivity
import com.cyviren.compass.ui.tutorial.viewmodel.TutorialViewModel
import com.cyviren.compass.util.DeviceUtil
import com.cyviren.compass.viewmodel.AppViewModelFactory

@Tag("TutorialListFragment")
class TutorialListFragment : Fragment() {

    // Activity-scoped view model, falling back to the fragment scope when there is no activity
    private val vm by lazy {

        // Scoping to the activity means fragments that ask the same activity get the same
        // TutorialViewModel instance, so the video state is shared between them.
        activity?.let {
            val curApplication = it.application
            // AppViewModelFactory.getInstance needs a BaseApplication, so any other application
            // type fails fast here instead of building the view model.
            if (curApplication !is BaseApplication) {
                throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
            }
            ViewModelProvider(it, AppViewModelFactory.getInstance(curApplication))
                .get(TutorialViewModel::class.java)
        } ?: kotlin.run {
            val curApplication = activity?.application
            if (curApplication !is BaseApplication) {
                throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
            }
            ViewModelProvider(this, AppViewModelFactory.getInstance(curApplication))
                .get(TutorialViewModel::class.java)
        }
    }

    /**
     * Kept as a single instance so that registering it again on the same view lifecycle does not
     * stack duplicate observers; a null or blank url is dropped and the layout is not touched.
     */
    private val urlObserver = Observer<String?> {
        val url = it?.takeIf { it.isNotBlank() }
        url?.let {
            // The layout is looked up on each emission, so a value that arrives when no view
            // exists is ignored.
            view?.findViewById<TutorialVideoLayout>(R.id.videoLayout)
                ?.setFilePath(url)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.new_user_welcome, container, false)
    }

    /**
     * All three setup steps reach widgets through view, so they must run here, after onCreateView
     * has returned the inflated layout.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setListener()
        setMoreButton()
        setFilePath()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Lifecycle calls are forwarded to the video layout here and in onPause and onResume; the
        // safe calls make each one a no-op if the view or the layout is missing.
        view?.findViewById<TutorialVideoLayout>(R.id.videoLayout)?.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        view?.findViewById<TutorialVideoLayout>(R.id.videoLayout)?.onPause()
    }

    override fun onResume() {
        super.onResume()
        view?.findViewById<TutorialVideoLayout>(R.id.videoLayout)?.onResume()
    }

    private fun setFilePath() {
        // Observing with viewLifecycleOwner ties the subscription to the view, so it ends with the
        // view and starts fresh when the view is recreated. Example: a file with a non-blank
        // absolutePath goes straight to the layout, while a null file or a blank path subscribes
        // urlObserver to thirdVideoUrl instead.
        vm.thirdVideo.observe(viewLifecycleOwner) {
            val path = it?.absolutePath?.takeIf { it.isNotBlank() }
            path?.let {
                view?.findViewById<TutorialVideoLayout>(R.id.videoLayout)
                    ?.setFilePath(path)
            } ?: run {
                // No local video file, fall back to the video url
                vm.thirdVideoUrl.observe(viewLifecycleOwner, urlObserver)
            }
        }
    }

    /**
     * Each detail button swaps R.id.container in the host activity for its tutorial page and
     * pushes it on the back stack, so the page's back arrow returns to this list;
     * commitAllowingStateLoss keeps the commit from throwing if the activity state is already
     * saved.
     */
    private fun setListener() {
        view?.findViewById<TextView>(R.id.uploadTv)?.setOnClickListener {
            // Clicks that arrive after the fragment is detached are ignored, and nothing is
            // reported for them.
            val activity = activity ?: return@setOnClickListener
            activity.supportFragmentManager.beginTransaction()
                .replace(R.id.container, UploadTutorialFragment(), "")
                .addToBackStack(null)
                .commitAllowingStateLoss()
            StatisticsReporter.report("user_guide_page_photo_click")
        }
        view?.findViewById<TextView>(R.id.shareTv)?.setOnClickListener {
            val activity = activity ?: return@setOnClickListener
            activity.supportFragmentManager.beginTransaction()
                .replace(R.id.container, ShareTutorialFragment(), "")
                .addToBackStack(null)
                .commitAllowingStateLoss()
            StatisticsReporter.report("user_guide_page_share_click")
        }
        view?.findViewById<AppCompatTextView>(R.id.viewTv)?.setOnClickListener {
            val activity = activity ?: return@setOnClickListener
            activity.supportFragmentManager.beginTransaction()
                .replace(R.id.container, ViewTutorialFragment(), "")
                .addToBackStack(null)
                .commitAllowingStateLoss()
            StatisticsReporter.report("user_guide_page_multi_terminal_click")
        }
        view?.findViewById<TextView>(R.id.remoteUploadTv)?.setOnClickListener {
            // Started from this fragment so the result is delivered to this fragment's
            // onActivityResult.
            OfflineUploadActivity.startForResult(this, 9648)
            StatisticsReporter.report("user_guide_page_remote_upload_click")
        }
        view?.findViewById<TextView>(R.id.skip)?.setOnClickListener {
            // Skipping leaves the tutorial for good: MainActivity starts and the host activity
            // finishes.
            startActivity(Intent(activity, MainActivity::class.java))
            activity?.finish()
            StatisticsReporter.report("user_guide_page_skip_click")
        }
        // The show event is reported only when the remote upload entry is actually made visible.
        if (DeviceUtil.isRemoteUploadEnabled()) {
            view?.findViewById<TextView>(R.id.remoteUploadTv)?.visibility = View.VISIBLE
            StatisticsReporter.report("user_guide_page_remote_upload_show")
        } else {
            view?.findViewById<TextView>(R.id.remoteUploadTv)?.visibility = View.GONE
        }
    }

    private fun setMoreButton() {
        // Starts as true, and only an explicit from argument other than king_kong turns it off;
        // missing arguments or a missing key keep the default, while any other from string hides
        // moreTv.
        var isKingKong = true
        arguments?.getString("from", "king_kong")?.also {
            isKingKong = it == "king_kong"
        }
        view?.findViewById<TextView>(R.id.moreTv)?.let {
            if (isKingKong) it.show() else it.hide()
        }
        // Opens a fixed page under the configured help-center host in the in-app web view; the
        // click is ignored when the fragment is detached.
        view?.findViewById<TextView>(R.id.moreTv)?.setOnClickListener {
            activity?.let { it1 ->
                CommonWebViewActivity.startActivity(
                    it1,
                    AppConfig.getHelpCenterHost() + "/2021/07/blog-post.html"
                )
            }
        }
    }

    /**
     * Request codes are not compared because the remote upload launch is the only request this
     * fragment starts; any RESULT_OK sends the user to MainActivity and closes the tutorial
     * activity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            startActivity(Intent(activity, MainActivity::class.java))
            activity?.finish()
        }
    }
}
