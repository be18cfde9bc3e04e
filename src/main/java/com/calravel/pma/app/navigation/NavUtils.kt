/*
 * Normalises user-entered web addresses and picks a station property, preferring the live
 * selection over the primary station. fixHttpUrl removes all whitespace, keeps an existing http or
 * https scheme (checked case-insensitively), and otherwise strips leading colons and slashes
 * before prepending the http scheme.
 */
package com.calravel.pma.app.navigation

import com.google.common.base.CharMatcher
import com.calravel.model.Model
import com.calravel.rbm.data.Station

// CharMatchers have trimLeadingFrom / trimFrom / trimTrailingFrom
private val schemeDelimiters = CharMatcher.`is`(':').or(CharMatcher.`is`('/'))

object NavUtils {
    private const val URL_PART_HTTP = "http://"
    private const val URL_PART_HTTPS = "https://"

    @JvmStatic
    fun fixHttpUrl(str: String?): String? {
        val s = CharMatcher.whitespace().removeFrom(str ?: return null)
        val withScheme = if (s.hasScheme()) s else s.prependScheme()
        return withScheme.takeIf{it.length > (URL_PART_HTTP.length + 3) }
    }

    private fun String.hasScheme() = lowercase().run { startsWith(URL_PART_HTTP) || startsWith(
        URL_PART_HTTPS) }

    private fun String.prependScheme() = URL_PART_HTTP + schemeDelimiters.trimLeadingFrom(this)

    @JvmStatic
    fun getCurrentOrMainStationProp(model: Model, getter: (Station) -> String?): String? =
            sequenceOf<Station?>(model.liveSelectedStation, model.primaryStation)
                .findFirstValidProp(getter) { !it.isNullOrBlank() }

    private fun <T : Any, U> Sequence<T?>.findFirstValidProp(
            accessor: (T) -> U, valid: (U?) -> Boolean
    ): U? = this
            .filterNotNull()
            .map(accessor)
            .filter(valid)
            .firstOrNull()
}
