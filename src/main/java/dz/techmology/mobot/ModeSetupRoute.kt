package dz.techmology.mobot

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import dz.techmology.mobot.features.bluetooth.ModeSetupScreen

/**
 * Dedicated composable for the ModeSetup destination.
 *
 * Receives the NavHostController for back-stack navigation.
 *
 * Runs inside the NavHost's animated content scope: NavigationHost calls it as a plain composable
 * with this destination's back-stack entry on each composition.
 */
@Composable
internal fun ModeSetupHost(
    navController: NavHostController,
    backStackEntry: NavBackStackEntry
) {
    // A missing arguments bundle falls back to mode 0; getInt also yields 0 when the "mode"
    // key is absent.
    val mode = backStackEntry.arguments?.getInt("mode") ?: 0
    ModeSetupScreen(
        mode = mode,
        onActivate = { activatedMode ->
            // Hand the activated mode back to the previous entry, then return to it.
            navController.previousBackStackEntry
                ?.savedStateHandle
                ?.set("activatedMode", activatedMode)
            navController.popBackStack()
        },
        onBack = { navController.popBackStack() }
    )
}
