/*
 * onCreate depends on its order. super.onCreate injects the two fields, and the stored language is
 * then read synchronously and pushed into this activity's resources. Only after that do
 * requirement monitoring and the Compose content start, so the first frame already uses that
 * language.
 */
package dz.techmology.mobot

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.lifecycleScope
import dagger.hilt.android.AndroidEntryPoint
import dz.techmology.mobot.core.requirements.RequirementsStateHolder
import dz.techmology.mobot.core.ui.locale.LocaleManager
import javax.inject.Inject
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/**
 * The app's only activity: watches the requirements, applies the saved language and shows
 * [MainScreen]. Hilt_MainActivity is hand-written (no Hilt processor runs).
 */
@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {
    @Inject lateinit var requirementsStateHolder: RequirementsStateHolder
    @Inject lateinit var localeManager: LocaleManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // runBlocking holds the main thread until the language flow yields its first value.
        val language = runBlocking { localeManager.currentLanguage.first() }
        val localized = localeManager.applyLanguage(this, language)
        @Suppress("DEPRECATION")
        resources.updateConfiguration(localized.resources.configuration, resources.displayMetrics)
        // Monitoring runs in lifecycleScope, so it ends when the activity is destroyed.
        requirementsStateHolder.startMonitoring(lifecycleScope)
        setContent { MainScreen(requirementsStateHolder, localeManager) }
    }
}
