/*
 * Shows a bottom-sheet menu whose rows are built from the menu list held by a shared view model.
 * The sheet closes itself once a bookmark add succeeds or the bookmark page opens. Each row
 * binding gets the ClickProxy, which maps the tapped item id to an action. Adding a bookmark only
 * asks the view model to change state; the bookmark-state observer then logs the event and
 * dismisses. Dismissal resets that state through the view model.
 */
package com.cyviren.compass.network.search.ui.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.BaseShellApplication
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.cyviren.compass.extension.findViewModel
import com.cyviren.compass.network.search.databinding.NetSearchMenuBinding
import com.cyviren.compass.network.search.databinding.NetSearchMenuItemBinding
import com.cyviren.compass.network.search.model.MenuItem
import com.cyviren.compass.network.search.viewmodel.BookmarkMenuState
import com.cyviren.compass.network.search.viewmodel.NetSearchMenuViewModel
import com.cyviren.compass.statistics.clickEventTrace
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

class NetSearchMenuDialogFragment : BottomSheetDialogFragment() {

    companion object Launcher {
        fun show(fragmentManager: FragmentManager) {
            // showNow runs the transaction at once, so the fragment is attached when show returns.
            NetSearchMenuDialogFragment().showNow(fragmentManager, "NetSearchMenuDialogFragment")
        }
    }

    private var binding: NetSearchMenuBinding? = null
    /**
     * Nullable, and every use is a safe call, so without a view model the menu stays empty and
     * clicks do nothing.
     */
    private val vmMenu: NetSearchMenuViewModel? by lazy {
        findViewModel(NetSearchMenuViewModel::class.java)
    }
    private val clickProxy: ClickProxy by lazy {
        ClickProxy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.Moder_FragmentDialog)
    }

    private fun exit() {
        // Dismissing with state loss allowed, inside runCatching, lets exit be called after the
        // state is saved without throwing.
        runCatching {
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dia = super.onCreateDialog(savedInstanceState)
        dia.setCanceledOnTouchOutside(true)
        // The sheet spans the full width and wraps its height, over a half-transparent black
        // background.
        dia.window?.attributes?.apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        dia.window?.setBackgroundDrawable(ColorDrawable(
                ContextCompat.getColor(BaseShellApplication.getInstance(), R.color.black_50p_transparent)))
        return dia
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Resetting here keeps a state left at ACTIVE from reaching the next menu's observer,
        // which would close that menu at once.
        vmMenu?.resetBookmarkState()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return NetSearchMenuBinding.inflate(inflater, container, false).also {
            // Tapping the root outside the rounded menu area closes the sheet.
            it.root.setOnClickListener {
                exit()
            }
            // swallow clicks on the menu itself so they don't reach the root, which dismisses
            it.roundLayout.setOnClickListener {  }
            binding = it
        }.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initObserver()
        initView()
    }

    private fun initView() {

    }

    private fun initObserver() {
        // Each emission rebuilds all rows: old views are removed, then one item binding per
        // MenuItem is inflated into roundLayout in list order. An empty list leaves the menu
        // empty.
        vmMenu?.getMenus()?.observe(viewLifecycleOwner) { menus ->
            val inflater = LayoutInflater.from(context ?: return@observe)
            val root = binding?.roundLayout as? ViewGroup ?: return@observe
            root.removeAllViews()
            for (item in menus) {
                val t = NetSearchMenuItemBinding.inflate(inflater, root, true)
                t.setInfo(item)
                t.setClickProxy(clickProxy)
            }
        }
        vmMenu?.getBookmarkState()?.observe(viewLifecycleOwner) {
            // Only ACTIVE counts as a successful add. It logs the current url, or an empty string
            // when there is none, and then closes the sheet.
            if (it == BookmarkMenuState.ACTIVE) {
                clickEventTrace("add_bookmark_success", "webview") {
                    to("url", vmMenu?.getUrl()?:"")
                }
                exit()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    inner class ClickProxy {

        fun onItemClick(itemId: Int) {
            // If the list is unset or no item has this id, the click is ignored, and ids other
            // than 0 and 1 do nothing.
            val lis = vmMenu?.getMenus()?.value?:return
            val target = lis.find {
                it.id == itemId
            }?:return
            // item id 0 adds a bookmark, 1 opens the bookmark list
            when (itemId) {
                0 -> addBookmark(target)
                1 -> openBookmarkPage(target)
            }
        }

        private fun openBookmarkPage(target: MenuItem) {
           // Without an attached activity there is no navigation and the sheet stays open.
           val act = activity?:return
            DriveContext.routerManagerProxyByUrl(act, "home/bookmark", "webview")
            exit()
        }

        private fun addBookmark(item: MenuItem) {
            // There is no dismiss here because the bookmark-state observer closes the sheet once
            // the state becomes ACTIVE.
            vmMenu?.changeBookmarkState()
        }
    }
}
