/*
 * Decides whether to show the tutorial: the showTutorial resource must be true, and either this is
 * the first start or an update prompt is due.
 */
package com.calravel.pma.feature.tutorial.interactor

import com.calravel.App
import com.calravel.R

object ShouldShowTutorialUseCase {

    operator fun invoke(): Boolean {
        val context = App.ctx()
        val res = context!!.resources
        val defaultShowTutorial = res.getBoolean(R.bool.showTutorial)
        val showTutorialOnUpdate = res.getString(R.string.showTutorialOnUpdate)

        val settings = App.getSettings()
        val firstStart = settings.isFirstStart

        val tutorialShownForAppVersion =
            settings.tutorialShownForAppVersion.get()

        // The update prompt is due only when the showTutorialOnUpdate resource equals "4.6.30" and
        // the stored shown-for version differs from it.
        val showForAppVersion =
            showTutorialOnUpdate == "4.6.30" && showTutorialOnUpdate != tutorialShownForAppVersion

        return defaultShowTutorial && (firstStart || showForAppVersion)
    }
}
