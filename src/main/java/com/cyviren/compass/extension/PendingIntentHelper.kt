/*
 * Builds activity, service and broadcast PendingIntents from the caller's request code and flags.
 * On Android 12 (API level S) and above, each one adds FLAG_IMMUTABLE, because that platform
 * requires a mutability flag on PendingIntents from apps that target it. Older versions get the
 * flags unchanged.
 */
package com.cyviren.compass.extension

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

class PendingIntentHelper {

    companion object {
        @JvmStatic
        fun activityPendingIntent(
            context: Context, requestCode: Int, intent: Intent, flags: Int
        ): PendingIntent {
            // The bitwise or keeps the caller's bits. For example, FLAG_UPDATE_CURRENT becomes
            // FLAG_UPDATE_CURRENT plus FLAG_IMMUTABLE, so the system cannot fill in the intent
            // later.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.getActivity(
                    context, requestCode, intent, flags or PendingIntent.FLAG_IMMUTABLE
                )
            } else {
                PendingIntent.getActivity(context, requestCode, intent, flags)
            }
        }

        @JvmStatic
        fun servicePendingIntent(
            context: Context, requestCode: Int, intent: Intent, flags: Int
        ): PendingIntent {
            // Same version split as activityPendingIntent, for a service target.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.getService(
                    context, requestCode, intent, flags or PendingIntent.FLAG_IMMUTABLE
                )
            } else {
                PendingIntent.getService(context, requestCode, intent, flags)
            }
        }

        @JvmStatic
        fun broadcastPendingIntent(
            context: Context, requestCode: Int, intent: Intent, flags: Int
        ): PendingIntent {
            // Same version split again, for a broadcast target.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.getBroadcast(
                    context, requestCode, intent, flags or PendingIntent.FLAG_IMMUTABLE
                )
            } else {
                PendingIntent.getBroadcast(context, requestCode, intent, flags)
            }
        }
    }
}
