package com.calravel.pma.app.navigation

import android.content.Context
import android.os.Bundle
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * Title and icon are resolved once, at construction. Bundle.getInt returns 0 for a missing key, so
 * an absent "name" or "icon" entry falls back to the given resource id.
 */
class MenuItem(
        key: String, title: CharSequence, iconResId: Int,
        val navigationRequest: NavigationRequest,
        originalKey: String? = null
) {
    // Non-zero "name" / "icon" entries in args override the given resource ids
    constructor(context: Context, key: String, @StringRes titleResId: Int, @DrawableRes iconResId: Int,
                navigationRequest: NavigationRequest, args: Bundle? = null,
                originalKey: String? = null) : this(
            key,
            context.getString(args?.getInt("name")?.takeIf { it != 0 } ?: titleResId),
            args?.getInt("icon")?.takeIf { it != 0 } ?: iconResId,
            navigationRequest, originalKey)

    val key = key
    /**
     * @return non-null text just ready to put in layout
     */
    val title = title
    @DrawableRes
    val iconResId = iconResId
    val originalKey = originalKey
}
