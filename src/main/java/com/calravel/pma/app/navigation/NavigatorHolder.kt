/*
 * Looks up a handler by the request's exact runtime class, so a subclass does not match its
 * parent's entry. getValue throws NoSuchElementException when no handler is registered for that
 * class.
 */
package com.calravel.pma.app.navigation

class NavigatorHolder(private val handlers: Map<Class<out NavigationRequest>, NavigationHandler<*>>) {
    @Suppress("UNCHECKED_CAST")
    fun execute(request: NavigationRequest) {
        (handlers.getValue(request.javaClass) as NavigationHandler<NavigationRequest>).handle(request)
    }
}
