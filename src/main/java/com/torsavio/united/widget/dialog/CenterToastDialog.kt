/*
 * Observes a lifecycle owner and, on ON_DESTROY, cancels the pending dismiss task, dismisses the
 * held dialog and unregisters itself.
 */
package com.torsavio.united.widget.dialog

import android.app.Dialog
import android.os.Handler
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d

@Tag("CenterToastDialog")
class CenterToastDialog : LifecycleObserver {
	/**
	 * Wrapped in a Lazy, so the Handler is built only on first use.
	 */
	private val handlerLazy = lazy {
		Handler()
	}

	private val handler by handlerLazy
	private val dismissTask = Runnable {
		dialog?.dismiss()
	}

	private var dialog: Dialog? = null

	@OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
	internal fun lifeDestory(source: LifecycleOwner?) {
		// A null owner ends the callback without touching the handler or dialog.
		source ?: return
		"onDestroy $source".d()
		handler.removeCallbacks(dismissTask)
		dialog?.dismiss()
		source.lifecycle.removeObserver(this)
	}
}
