// Stand-in for Firebase In-App Messaging (firebase-inappmessaging), which no registry serves.
// There is no campaign server here, so no message is ever shown and no click is ever reported.
package com.google.firebase.inappmessaging

import com.google.firebase.inappmessaging.model.Action
import com.google.firebase.inappmessaging.model.InAppMessage
import java.util.concurrent.Executor

fun interface FirebaseInAppMessagingClickListener {
    fun messageClicked(inAppMessage: InAppMessage, action: Action)
}

class FirebaseInAppMessaging private constructor() {
    var isAutomaticDataCollectionEnabled = false
        private set
    var areMessagesSuppressed = false
        private set
    private val clickListeners = ArrayList<FirebaseInAppMessagingClickListener>()

    fun setAutomaticDataCollectionEnabled(enabled: Boolean) {
        isAutomaticDataCollectionEnabled = enabled
    }

    fun setMessagesSuppressed(suppressed: Boolean) {
        areMessagesSuppressed = suppressed
    }

    fun addClickListener(listener: FirebaseInAppMessagingClickListener, executor: Executor?) {
        clickListeners.add(listener)
    }

    companion object {
        private val shared by lazy { FirebaseInAppMessaging() }

        @JvmStatic
        fun getInstance(): FirebaseInAppMessaging = shared
    }
}
