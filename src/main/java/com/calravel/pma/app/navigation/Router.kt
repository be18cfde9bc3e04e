/*
 * Wraps a NavigatorHolder built from a map of request class to handler, and every navigate
 * overload ends in its execute. Fragment classes are wrapped through NavigationRequests.fragment,
 * and exit sends the Back command.
 */
package com.calravel.pma.app.navigation

import android.os.Bundle

import androidx.fragment.app.Fragment

class Router internal constructor(handlers: Map<Class<out NavigationRequest>, NavigationHandler<*>>) {
    internal val navigatorHolder = NavigatorHolder(handlers)

    fun navigate(request: NavigationRequest) {
        navigatorHolder.execute(request)
    }

    fun navigate(fragmentClass: Class<out Fragment>) {
        navigate(NavigationRequests.fragment(fragmentClass))
    }

    fun navigate(fragmentClass: Class<out Fragment>, args: Bundle) {
        navigate(NavigationRequests.fragment(fragmentClass, args))
    }

    fun exit() {
        navigate(Command.Back)
    }

    /**
     * Command is open so further commands can subclass it; Back is a singleton request.
     */
    open class Command : NavigationRequest {
        object Back : Command()
    }

}
