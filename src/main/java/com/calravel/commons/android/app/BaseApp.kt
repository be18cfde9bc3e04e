/*
 * Base Application that stores itself in Ctx when created, and registers or unregisters receivers
 * with the process-local broadcast manager.
 */
package com.calravel.commons.android.app

import android.app.Application
import android.content.BroadcastReceiver
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager

open class BaseApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // Until this line runs, Ctx.get() throws because its lateinit context is unset.
        Ctx.context = this
    }

    fun registerLocalReceiver(receiver: BroadcastReceiver?, action: String) {
        // A null receiver throws a NullPointerException here.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver!!, IntentFilter(action))
    }

    fun unregisterLocalReceiver(receiver: BroadcastReceiver?) {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver!!)
    }
}
