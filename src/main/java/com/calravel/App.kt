/*
 * Builds and owns the app's long-lived services when the process starts, and exposes them to code
 * that has no reference to the App. onCreate creates settings, the station model, the stations
 * cache, the player, the navigation table and the now-playing service in that order, because each
 * one takes the ones before it. The companion keeps the created instance, so the static getters
 * throw a null-pointer error if called before onCreate. Fragment and Back requests take effect
 * only while a MainActivity has registered itself in mainActivity.
 */
package com.calravel

import android.content.Intent
import android.widget.Toast
import com.calravel.commons.android.app.BaseApp
import com.calravel.model.Model
import com.calravel.pma.app.navigation.AppNavigation
import com.calravel.pma.app.navigation.NavigationHandler
import com.calravel.pma.app.navigation.NavigationRequests.FragmentRequest
import com.calravel.pma.app.navigation.NavigationRequests.IntentRequest
import com.calravel.pma.app.navigation.Router
import com.calravel.pma.feature.main.view.MainActivity
import com.calravel.pma.feature.nowplaying.entity.NowPlayingService
import com.calravel.pma.feature.triton.data.SessionManagerImpl
import com.calravel.pma.feature.triton.data.TritonImpl
import com.calravel.pra.player.PlayerImpl
import com.calravel.service.StationsCacheService

class App : BaseApp() {
    lateinit var navigation: AppNavigation
    lateinit var stationsCacheService: StationsCacheService
    lateinit var nowPlayingService: NowPlayingService
    private lateinit var model: Model
    private lateinit var settings: Settings
    private lateinit var audioService: PlayerImpl
    /**
     * The notification, and with it its channel, is created on the first call to notification().
     */
    private val notification by lazy { PlayerNotification(this) }

    // The activity that shows fragment requests, set while it exists
    var mainActivity: MainActivity? = null

    override fun onCreate() {
        super.onCreate()
        // Set before the services are built, so App.ctx() already returns this app while they are
        // constructed.
        instance = this
        settings = Settings(getSharedPreferences("settings", MODE_PRIVATE))
        model = Model(this)
        stationsCacheService = StationsCacheService(model)
        audioService = PlayerImpl(this, stationsCacheService, SessionManagerImpl(TritonImpl()))
        // Each request type has one handler; a fragment request or Back does nothing while no
        // MainActivity is registered.
        navigation = AppNavigation(mapOf(
            FragmentRequest::class.java to NavigationHandler<FragmentRequest> { mainActivity?.show(it) },
            IntentRequest::class.java to NavigationHandler<IntentRequest> {
                // Copies the request's intent and adds NEW_TASK, which Android requires when an
                // activity is started from the application context instead of from an activity.
                startActivity(Intent(it.intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            },
            Router.Command.Back::class.java to NavigationHandler<Router.Command.Back> {
                mainActivity?.supportFragmentManager?.popBackStack()
            },
        ))
        // The now-playing service gets the player before its timer starts.
        nowPlayingService = NowPlayingService(this).apply {
            onAudioServiceCreated(audioService)
            startTimer()
        }
    }

    fun model() = model

    fun notification() = notification

    companion object {
        private var instance: App? = null

        @JvmStatic
        fun ctx(): App? = instance

        @JvmStatic
        fun getAudioService() = instance!!.audioService

        @JvmStatic
        fun getSettings() = instance!!.settings

        @JvmStatic
        fun toast(text: String) = Toast.makeText(instance, text, Toast.LENGTH_SHORT).show()
    }
}
