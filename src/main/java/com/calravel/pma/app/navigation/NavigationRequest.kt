/*
 * A marker type for navigation requests, and a handler that acts on one request type.
 */
package com.calravel.pma.app.navigation

interface NavigationRequest

fun interface NavigationHandler<T : NavigationRequest> {
    fun handle(request: T)
}
