/*
 * Routes media browser requests by URI through the inherited dispatch and adapts each dispatched
 * value. Lists of media items are sent to a browser result, and runnables are run to start
 * playback. A search query is first turned into a URI by the supplied function, then handled like
 * a playback id.
 */
package com.calravel.pra.player.service.dispatcher;

import android.net.Uri;
import android.support.v4.media.MediaBrowserCompat;

import androidx.media.MediaBrowserServiceCompat;

import com.calravel.commons.func.Function;

import java.util.List;

public class MediaUriDispatcher extends UriDispatcher {
    private final Function<String, Uri> searchUriFun;

    public <T> MediaUriDispatcher(Class<T> clazz,
                                  T dispatcher,
                                  Uri baseUri,
                                  Function<String, Uri> searchUriFun) {
        super(clazz, dispatcher, baseUri);
        this.searchUriFun = searchUriFun;
    }


    public void requestMediaItems(String uri,
                                  MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
        // Detaching lets sendResult be called later from the subscriber instead of before this
        // method returns.
        result.detach();
        dispatch(uri)
                .map(v -> (List<MediaBrowserCompat.MediaItem>) v)
                .subscribe(result::sendResult);
    }

    public void requestPlaybackForId(String uri) {
        // The value dispatched for this URI must be a Runnable, or the cast in map throws.
        dispatch(uri)
                .map(v -> (Runnable) v)
                .subscribe(Runnable::run);
    }

    public void requestPlaybackForSearch(String query) {
        requestPlaybackForId(searchUri(query).toString());
    }

    private Uri searchUri(String query) {
        return searchUriFun.apply(query);
    }
}
