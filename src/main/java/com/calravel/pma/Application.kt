/*
 * Gets the App from any context by casting its application context.
 */
package com.calravel.pma

import android.content.Context
import com.calravel.App

fun getApplication(context: Context) = context.applicationContext as App
