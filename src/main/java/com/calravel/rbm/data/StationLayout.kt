/*
 * Holds an optional header title for a station layout.
 */
package com.calravel.rbm.data

class StationLayout(val headerTitle: String?)
