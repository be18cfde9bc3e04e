package com.calravel.pma.feature.triton.data

import com.calravel.pma.feature.triton.entity.LiveStreamUrl
import com.calravel.pma.feature.triton.entity.ProvisioningResponse
import com.calravel.pma.feature.triton.entity.SessionManager
import com.calravel.pma.feature.triton.entity.SidebandMetadata
import com.calravel.pma.feature.triton.entity.TritonSession

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.Optional

import java.util.UUID

class SessionManagerImpl(private val triton: TritonImpl) : SessionManager {

    private var session: TritonSession? = null
    private var subscription: Disposable? = null
    override var sessionListener: ((SidebandMetadata, String) -> Unit)? = null

    override fun clearSession() {
        session = null
    }

    /**
     * Each call makes a new random session id and replaces the current session, so startSession
     * always uses the latest one.
     */
    override fun createSession(
        url: LiveStreamUrl, provisioningResponse: ProvisioningResponse, bannerFormats: String?
    ): TritonSession {
        return TritonSession(UUID.randomUUID().toString(), url, provisioningResponse).also {
            session = it
        }
    }

    override fun startSession() {
        // Does nothing until createSession has been called, or after clearSession.
        val session = session ?: return

        // Metadata and ad HTML are fetched on the io scheduler, and the listener runs on the main
        // thread.
        subscription = getStreamSidebandAd(session)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                sessionListener?.invoke(it.first, it.second)
            }, {
                // errors are ignored
            })
    }


    /**
     * The stored session is kept, so startSession can run again after stopping.
     */
    override fun stopSession() {
        subscription?.let { if (!it.isDisposed) it.dispose() }
    }

    private fun getStreamSidebandAd(session: TritonSession): Maybe<Pair<SidebandMetadata, String>> {
        // If no ad HTML can be built, the metadata is dropped. The Maybe then completes empty and
        // the listener is not called.
        return triton.getSidebandMetadata(session).mapOptional {
            Optional.ofNullable(pair(it))
        }
    }

    private fun pair(sbm: SidebandMetadata): Pair<SidebandMetadata, String>? {
        return adHtml(sbm)?.let {
            sbm to it
        }
    }

    private fun adHtml(sbm: SidebandMetadata): String? {
        val vast = triton.requestVastData(sbm) ?: return null
        return triton.assembleAdHtmlPage(vast)
    }
}
