package dz.techmology.mobot

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import dz.techmology.mobot.features.bluetooth.ActiveModeScreen

/**
 * Dedicated composable for the ActiveMode destination.
 *
 * Only back navigation is wired here; leaving this screen always pops one entry.
 */
@Composable
internal fun ActiveModeHost(
    navController: NavHostController,
    backStackEntry: NavBackStackEntry
) {
    // Mode falls back to 0 when there are no arguments or no "mode" key, matching
    // ModeSetupRoute.
    val mode = backStackEntry.arguments?.getInt("mode") ?: 0
    ActiveModeScreen(
        mode = mode,
        onBack = { navController.popBackStack() }
    )
}
