/*
 * Shows the multi-terminal access tutorial page, reached from the tutorial list, with a title and
 * a guide image from ViewGuideImage. Both viewTv and skip start MainActivity and finish the host
 * activity, and they differ only in the statistics event they report. The back arrow pops back to
 * the list.
 */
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

class ViewTutorialFragment : Fragment() {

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
            .loadImageSimple(ViewGuideImage.getViewImageUrl(), view.findViewById(R.id.iconImg))

        view.findViewById<TextView>(R.id.titleTv)?.setText(R.string.tutorial_view)
        initListener()
    }

    private fun initListener() {
        view?.findViewById<TextView>(R.id.viewTv)?.setOnClickListener {
            startActivity(Intent(activity, MainActivity::class.java))
            activity?.finish()
            // This event name differs from the list's user_guide_page_multi_terminal_click, so a
            // tap here is counted apart from the tap that opened this page.
            StatisticsReporter.report("user_guide_multi_terminal_click")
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
