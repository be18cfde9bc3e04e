/*
 * Holds the application context that BaseApp.onCreate stores, for code that has none.
 */
package com.calravel.commons.android.app

import android.content.Context

object Ctx {
    internal lateinit var context: Context

    @JvmStatic
    fun get(): Context = context
}
