/*
 * Live stream data: the URL, the sgRewind flag from JSON, and the ad sideband metadata URL.
 */
package com.calravel.rbm.data

class Stream(val url: String?, val isAudioEngineSgRewing: Boolean, val sidebandMetadataUrl: String?)
