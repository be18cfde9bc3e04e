/*
 * Posts the player's one notification on a low-importance channel that is created once when the
 * object is built. Every update reuses the same id, so it replaces the shown notification instead
 * of adding another one.
 */
package com.calravel

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import androidx.core.app.NotificationCompat

class PlayerNotification(private val context: Context) {
    /**
     * Creating a channel that already exists with the same id only updates its name, so building
     * this object again is harmless.
     */
    private val manager = context.getSystemService(NotificationManager::class.java)!!.apply {
        createNotificationChannel(NotificationChannel(CHANNEL, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW))
    }

    // The thumbnail is a URL; no image is fetched for the notification.
    fun update(title: String?, text: String?, thumbnail: String?, contentIntent: PendingIntent?) {
        manager.notify(ID, NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(android.R.drawable.ic_media_play)
            .setContentTitle(title)
            .setContentText(text)
            .setContentIntent(contentIntent)
            .build())
    }

    private companion object {
        const val CHANNEL = "player"
        /**
         * Fixed id, so each notify replaces the previous notification.
         */
        const val ID = 1
    }
}
