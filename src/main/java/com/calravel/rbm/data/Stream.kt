/*
 * Holds a station's stream URL, rewind flag and optional metadata URL.
 */
package com.calravel.rbm.data

class Stream(val url: String?, val isAudioEngineSgRewind: Boolean, val sidebandMetadataUrl: String?)
