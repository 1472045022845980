/*
 * Shows a bottom-sheet dialog for adding or editing a bookmark, backed by
 * NetSearchEditBookmarkViewModel. The companion functions pack the inputs into the arguments
 * bundle, and the lazy fields read them back. onViewCreated passes them to vm.loadBookmark and
 * then wires two-way syncing: LiveData values are written into the EditTexts, and text edits are
 * written back through vm setters. A Create or Delete save result dismisses the dialog, and every
 * dismissal then calls vm.postPendingOperation. binding must be assigned in onCreateView before
 * onViewCreated runs; otherwise every binding?. call silently does nothing.
 */
package com.cyviren.compass.home.bookmark.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.BaseShellApplication
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.cyviren.compass.extension.findViewModel
import com.cyviren.compass.home.bookmark.model.BookMark
import com.cyviren.compass.home.bookmark.viewmodel.BookmarkOpType
import com.cyviren.compass.home.bookmark.viewmodel.BookmarkOperation
import com.cyviren.compass.home.bookmark.viewmodel.NetSearchEditBookmarkViewModel
import com.cyviren.compass.home.databinding.EditBookmarkDialogBinding

class BookmarkDialogFragment : BottomSheetDialogFragment() {
    /**
     * vm is nullable and is always used through ?., so if findViewModel yields null, every
     * view-model call here is skipped.
     */
    private val vm by lazy { findViewModel(this, NetSearchEditBookmarkViewModel::class.java) }
    /**
     * These keys must match the ones written in the companion. show never stores PARAM_BOOKMARK,
     * so this is null there; showForBookmark stores only the bookmark, so the three strings are
     * null.
     */
    private val bookmark by lazy { arguments?.getParcelable<BookMark>("PARAM_BOOKMARK") }
    private val iconUrl by lazy { arguments?.getString("PARAM_ICON_URL") }
    private val name by lazy { arguments?.getString("PARAM_NAME") }
    private val content by lazy { arguments?.getString("PARAM_CONTENT") }

    /**
     * Assigned in onCreateView; until then, every binding?. access is a no-op.
     */
    private var binding: EditBookmarkDialogBinding? = null

    private val clickProxy by lazy { ClickProxy() }
    private var alreadyAutoShownSoftKeyboard = false

    /**
     * Handed to the layout through setListener, so these functions run from layout click bindings.
     */
    inner class ClickProxy {
        fun clearName() {
            vm?.setContent("")
        }

        fun clearContent() {
            vm?.setName("")
        }

        fun close() = exit()

        fun cancel() = exit()

        /**
         * Does not dismiss here; the dialog closes only when saveResultLiveData reports Create or
         * Delete.
         */
        fun save() {
            vm?.save()
        }
    }

    private fun exit() {
        // Any exception from the dismissal is discarded, so a late or repeated exit does not
        // crash.
        runCatching { dismissAllowingStateLoss() }
    }

    private fun hideSoftKeyboard() {
        val context = context ?: return
        val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        // Focus is cleared from both fields before the keyboard is hidden using the fragment
        // view's window token.
        binding?.nameEdit?.clearFocus()
        binding?.contentEdit?.clearFocus()
        inputManager?.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    private fun initObserver() {
        // Any op type other than ADD shows the edit title.
        vm?.getOpType()?.observe(viewLifecycleOwner) {
            binding?.titleText?.setText(
                if (it == BookmarkOpType.ADD) {
                    R.string.bookmark_add_bookmark
                } else {
                    R.string.bookmark_edit_bookmark
                }
            )
        }

        vm?.saveResultLiveData?.observe(viewLifecycleOwner) {
            // Only Create and Delete close the dialog; any other result leaves it open.
            when (it) {
                is BookmarkOperation.Create -> {
                    exit()
                }

                is BookmarkOperation.Delete -> {
                    exit()
                }

                else -> {
                }
            }
        }

        vm?.nameLiveData?.observe(viewLifecycleOwner) {
            binding?.contentClearButton?.visibility = if (it.isNullOrEmpty()) View.GONE else View.VISIBLE
            val nameEdit = binding?.nameEdit
            // Checking equality breaks the loop: setText fires afterTextChanged, which calls
            // vm.setName and makes the LiveData emit the same text again. For example, typing "ab"
            // emits "ab", the field already holds "ab", and no reset of text or cursor happens.
            if (nameEdit != null && nameEdit.text.toString() != it) {
                nameEdit.setText(it)
            }
        }

        // Registered after the observer above, so the LiveData value the observer delivers when
        // the view starts does not reach this watcher.
        binding?.nameEdit?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                vm?.setName(s?.toString() ?: "")
            }
        })

        vm?.contentLiveData?.observe(viewLifecycleOwner) {
            binding?.nameClearButton?.visibility = if (it.isNullOrEmpty()) View.GONE else View.VISIBLE
            val contentEdit = binding?.contentEdit
            if (contentEdit != null && contentEdit.text.toString() != it) {
                contentEdit.setText(it)
            }
        }

        binding?.contentEdit?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                vm?.setContent(s?.toString() ?: "")
            }
        })

        // The confirm button's enabled state comes entirely from the view model.
        vm?.saveEnabled?.observe(
            viewLifecycleOwner
        ) {
            binding?.confirmText?.isEnabled = it
        }
    }

    private fun initView() {
        // "Next" on the name field moves the keyboard to the content field
        binding?.nameEdit?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                showSoftKeyboard(binding?.contentEdit)
                true
            } else {
                false
            }
        }

        // "Done" on the content field closes the keyboard
        binding?.contentEdit?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                hideSoftKeyboard()
                true
            } else {
                false
            }
        }

        binding?.nameContainer?.setOnClickListener {
            showSoftKeyboard(binding?.nameEdit)
        }

        binding?.contentContainer?.setOnClickListener {
            showSoftKeyboard(binding?.contentEdit)
        }
    }

    /**
     * Returns early for a null field or when no InputMethodManager is available.
     */
    private fun showSoftKeyboard(inputView: EditText?) {
        if (inputView == null) {
            return
        }

        val inputManager =
            context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                ?: return
        // Focus is read before requestFocus so the cursor jumps to the end only on first focus.
        // For text "news", setSelection(4) puts it after the "s"; a field that was already focused
        // keeps the user's cursor.
        val hasFocus = inputView.hasFocus()
        inputView.requestFocus()

        inputManager.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT)

        if (!hasFocus) {
            inputView.setSelection(inputView.text.length)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.Moder_FragmentDialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Tapping outside the sheet cancels it, which also goes through onDismiss.
        dialog.setCanceledOnTouchOutside(true)
        dialog.window?.attributes?.apply {
            // -1 is MATCH_PARENT (full width) and -2 is WRAP_CONTENT (height fits the content).
            width = -1
            height = -2
        }
        dialog.window?.setBackgroundDrawable(
            ColorDrawable(
                ContextCompat.getColor(BaseShellApplication.getInstance(), R.color.black_50p_transparent)
            )
        )

        // ADJUST_RESIZE shrinks the window when the keyboard opens so the fields stay visible.
        dialog.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED or
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Stored in binding before onViewCreated, which relies on it for observers and listeners.
        val dialogBinding = EditBookmarkDialogBinding.inflate(inflater, container, false)
        binding = dialogBinding
        dialogBinding.setViewModel(vm)
        dialogBinding.setListener(clickProxy)
        return dialogBinding.root
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on every dismissal, whether from save, close, cancel or an outside tap.
        vm?.postPendingOperation()
        // The view may already be gone at this point, so any failure while hiding the keyboard is
        // ignored.
        runCatching {
            hideSoftKeyboard()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Data is loaded before the observers subscribe; LiveData delivers its latest value on
        // observe, so the loaded values still reach the fields.
        vm?.loadBookmark(bookmark, iconUrl, name, content)
        initObserver()
        initView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Opens a dialog with no existing bookmark, optionally prefilled; null arguments are
         * stored as null strings. showNow runs the transaction synchronously.
         */
        fun show(
            fragmentManager: FragmentManager,
            iconUrl: String? = null,
            name: String? = null,
            content: String? = null
        ) {
            BookmarkDialogFragment().also {
                it.arguments = Bundle().apply {
                    putString("PARAM_ICON_URL", iconUrl)
                    putString("PARAM_NAME", name)
                    putString("PARAM_CONTENT", content)
                }
            }.showNow(fragmentManager, "NET_SEARCH_EDIT_BOOKMARK_TAG")
        }

        /**
         * Opens the dialog for an existing bookmark, using the same tag as show.
         */
        fun showForBookmark(fragmentManager: FragmentManager, bookmark: BookMark) {
            BookmarkDialogFragment().also {
                it.arguments = Bundle().apply {
                    putParcelable("PARAM_BOOKMARK", bookmark)
                }
            }.showNow(fragmentManager, "NET_SEARCH_EDIT_BOOKMARK_TAG")
        }
    }
}
