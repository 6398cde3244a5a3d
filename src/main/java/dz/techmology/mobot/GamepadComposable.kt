package dz.techmology.mobot

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import dz.techmology.mobot.core.ui.locale.ForceLTR
import dz.techmology.mobot.features.gamepad.GamepadScreen

/**
 * Gamepad screen composable (always LTR)
 *
 * The whole gamepad screen is wrapped in ForceLTR, so the controls keep a left-to-right layout
 * even under a right-to-left locale.
 */
@Composable
internal fun GamepadHost(navController: NavHostController) {
    // Force LTR layout for gamepad controls
    ForceLTR {
        // Create callbacks
        val onBack: () -> Unit = { navController.popBackStack() }
        
        // Call the actual screen composable
        GamepadScreen(
            onBack = onBack
        )
    }
}
