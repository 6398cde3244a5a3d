package dz.techmology.mobot

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import dz.techmology.mobot.core.ui.locale.LocaleManager
import dz.techmology.mobot.features.settings.LanguageSelectionScreen

/**
 * Language selection screen composable
 *
 * The localeManager is passed in by NavigationHost, not read from the entry. onBack pops
 * this entry and returns to the screen below it.
 */
@Composable
internal fun LanguageSelectionHost(
    localeManager: LocaleManager,
    navController: NavHostController
) {
    // Create callbacks
    val onBack: () -> Unit = { navController.popBackStack() }
    
    // Call the actual screen composable with required localeManager
    LanguageSelectionScreen(
        localeManager = localeManager,
        onBack = onBack
    )
}
