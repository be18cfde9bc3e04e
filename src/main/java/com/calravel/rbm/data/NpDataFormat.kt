/*
 * A station's now-playing data format, read from the station JSON by constant name.
 */
package com.calravel.rbm.data

enum class NpDataFormat {
    PLAYLIST, SNAPSHOT, ICY_METADATA;

    val isSnapshot get() = this == SNAPSHOT
}
