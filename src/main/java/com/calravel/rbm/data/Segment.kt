package com.calravel.rbm.data

class Segment(val title: String?, val url: String?, val author: String?) {
    // The author may carry an address, as in "Station Desk <desk@example.org>"
    fun getReceiverEmailFromAuthor(): String? = author?.let { Regex("[^\\s<>]+@[^\\s<>]+").find(it)?.value }
}
