package com.calravel.pra.player.service.dispatcher

import android.net.Uri
import io.reactivex.rxjava3.core.Maybe

/**
 * Dispatches a URI under [baseUri] to a public method of [clazz]: the first path segment after the
 * base names the method, the others are its String arguments.
 */
open class UriDispatcher(private val clazz: Class<*>, private val dispatcher: Any, private val baseUri: Uri) {
    fun dispatch(uri: String): Maybe<Any> = Maybe.fromCallable {
        val segments = Uri.parse(uri).pathSegments
        val args = segments.drop(baseUri.pathSegments.size + 1)
        clazz.methods.firstOrNull {
            it.declaringClass == clazz && it.name == segments.getOrNull(baseUri.pathSegments.size) &&
                it.parameterCount == args.size
        }?.invoke(dispatcher, *args.toTypedArray())
    }
}
