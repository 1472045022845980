package com.cyviren.compass.ui.tutorial

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.valnetec.drive.R
import com.cyviren.compass.base.imageloader.GlideImageLoader
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.MainActivity

/**
 * Tutorial page for sharing files by link, opened from the tutorial list. Its action button and
 * skip lead to MainActivity, back returns to the list.
 */
class ShareTutorialFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.new_user_guide_access_file, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        GlideImageLoader.getInstance()
            .loadImageSimple(ShareGuideImage.getShareImageUrl(), view.findViewById(R.id.iconImg))

        view.findViewById<TextView>(R.id.titleTv)?.setText(R.string.tutorial_share)
        initListener()
    }

    private fun initListener() {
        view?.findViewById<TextView>(R.id.viewTv)?.setOnClickListener {
            startActivity(Intent(activity, MainActivity::class.java))
            activity?.finish()
            StatisticsReporter.report("user_guide_share_click")
        }

        view?.findViewById<ImageView>(R.id.leftButton)?.setOnClickListener {
            activity?.onBackPressed()
        }

        view?.findViewById<TextView>(R.id.skip)?.setOnClickListener {
            startActivity(Intent(activity, MainActivity::class.java))
            activity?.finish()
            StatisticsReporter.report("user_guide_page_skip_click")
        }
    }
}
