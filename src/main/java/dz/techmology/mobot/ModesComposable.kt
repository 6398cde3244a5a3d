package dz.techmology.mobot

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import dz.techmology.mobot.core.navigation.Screen
import dz.techmology.mobot.features.bluetooth.ModesScreen

/**
 * Bluetooth modes screen composable
 *
 * A selected mode id is put into the ModeDetail route and pushed, so the detail screen reads
 * it back as its modeId argument.
 */
@Composable
internal fun ModesHost(navController: NavHostController) {
    // Create callbacks
    val onModeSelected = { modeId: Int -> 
        navController.navigate(Screen.ModeDetail.createRoute(modeId)) 
    }
    // Popping returns to whichever entry sits below the modes screen on the back stack.
    val onBack: () -> Unit = { navController.popBackStack() }
    
    // Call the actual screen composable
    ModesScreen(
        onModeSelected = onModeSelected,
        onBack = onBack
    )
}
