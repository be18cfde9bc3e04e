/*
 * Wraps one schedule entry and exposes its title.
 */
package com.calravel.rbm.data

class Program(val schedule: Schedule) {
    val title get() = schedule.title
}
