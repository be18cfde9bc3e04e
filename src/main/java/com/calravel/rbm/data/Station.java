/*
 * A mutable station record that Model fills field by field from the station JSON; getId gives
 * bean-style access to id. After Model fills it, segments is never null; it is empty when the JSON
 * has none.
 */
package com.calravel.rbm.data;

import java.util.List;

public class Station {
    public int id;
    public String name;
    public String timeZone;
    public boolean primary;
    public String donateUrl;
    public String playlistUrl;
    public ElementOverlay playlistThumbnail;
    public NpDataFormat displayLiveStreamFormat;
    public Stream stream;
    // The weekly schedule; StationsCacheService dates the entries of one day
    public List<Schedule> schedule;
    public List<Segment> segments;

    public int getId() {
        return id;
    }
}
