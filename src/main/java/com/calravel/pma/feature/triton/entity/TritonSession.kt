/*
 * Value holders for an ad session: the stream URL, the sideband metadata URL and the VAST URL.
 */
package com.calravel.pma.feature.triton.entity

class LiveStreamUrl(val url: String?)

class ProvisioningResponse(val sidebandMetadataUrl: String)

class SidebandMetadata(val vastUrl: String)

class TritonSession(val id: String, val url: LiveStreamUrl, val provisioningResponse: ProvisioningResponse)
