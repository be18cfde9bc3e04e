package androidx.media

import android.support.v4.media.MediaBrowserCompat.MediaItem

// Result's constructor is package-private: this one keeps what the service sends.
class ItemsResult : MediaBrowserServiceCompat.Result<List<MediaItem>>("test") {
    var items: List<MediaItem>? = null

    override fun onResultSent(result: List<MediaItem>?) {
        items = result
    }
}
