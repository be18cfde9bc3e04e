package com.calravel.rbm.data

/**
 * A destination path such as "ondemand/12".
 */
class Navigation(path: String) {
    private val segments = path.split('/').filter { it.isNotEmpty() }

    fun segment(i: Int): String? = segments.getOrNull(i)

    fun segmentAsInt(i: Int): Int? = segment(i)?.toIntOrNull()
}
