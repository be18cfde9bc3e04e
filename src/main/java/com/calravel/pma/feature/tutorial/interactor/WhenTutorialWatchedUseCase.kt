/*
 * Marks the tutorial as seen by clearing the first-start flag and storing "4.6.30", which turns
 * off both conditions checked by ShouldShowTutorialUseCase.
 */
package com.calravel.pma.feature.tutorial.interactor

import com.calravel.App

object WhenTutorialWatchedUseCase {
    operator fun invoke() {
        val settings = App.getSettings()
        settings.isFirstStart = false
        settings.tutorialShownForAppVersion.set("4.6.30")
    }
}
