/*
 * Builds a Router from per-request-type handlers and exposes its navigator holder.
 */
package com.calravel.pma.app.navigation

class AppNavigation(handlers: Map<Class<out NavigationRequest>, NavigationHandler<*>>) {
    val router = Router(handlers)
    val navigatorHolder = router.navigatorHolder
}
