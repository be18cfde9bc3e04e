/*
 * Holds a list of stations and finds a station's position by id; indexOfFirst gives -1 when no
 * station has that id.
 */
package com.calravel.pma.feature.main.view

import com.calravel.App
import com.calravel.rbm.data.Station

class StreamPickerAdapter(private val stations: List<Station>) {
    fun getStationIndexById(id: Int) = stations.indexOfFirst { it.id == id }

    companion object {
        // The stations that have on-demand segments
        @JvmStatic
        fun getOnDemandInstance() = StreamPickerAdapter(App.ctx()!!.model().stations.filter { it.segments.isNotEmpty() })
    }
}
