/*
 * The player's listeners learn when playback switches to a live station or to an on-demand
 * segment.
 */
package com.calravel.pra.player

import com.calravel.rbm.data.Segment
import com.calravel.rbm.data.Station

interface Player {
    interface Callback {
        fun onSwitchToLive(station: Station)

        fun onSwitchToOnDemand(segment: Segment)
    }

    fun addCallback(callback: Callback)
}
