/*
 * The ad session lifecycle. PlayerImpl creates and then starts a session on each live play of a
 * stream with a sideband metadata URL, and stops and then clears it on every stop. The listener
 * receives metadata together with a string.
 */
package com.calravel.pma.feature.triton.entity

interface SessionManager {
    var sessionListener: ((SidebandMetadata, String) -> Unit)?

    fun clearSession()

    fun createSession(url: LiveStreamUrl, provisioningResponse: ProvisioningResponse, bannerFormats: String?): TritonSession

    fun startSession()

    fun stopSession()
}
