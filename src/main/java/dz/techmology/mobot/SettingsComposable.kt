package dz.techmology.mobot

import android.util.Log
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import dz.techmology.mobot.core.navigation.Screen
import dz.techmology.mobot.features.settings.SettingsScreen

/**
 * Settings screen composable
 *
 * Logs every time this composable is composed, not once per navigation. Recomposition produces
 * repeated entries under the NavigationHost tag.
 */
@Composable
internal fun SettingsHost(navController: NavHostController) {
    // Log for debugging
    Log.d("NavigationHost", "📱 Composing: Settings Screen")
    
    // Create callbacks
    val onLanguageSelection = { navController.navigate(Screen.LanguageSelection.route) }
    
    // Call the actual screen composable
    SettingsScreen(
        onLanguageSelection = onLanguageSelection
    )
}
