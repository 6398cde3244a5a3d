package dz.techmology.mobot

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import dz.techmology.mobot.features.bluetooth.PianoScreen

/**
 * Piano screen composable
 *
 * The piano screen gets only a back callback. It reads no arguments and leaves nothing in the
 * saved state handle.
 */
@Composable
internal fun PianoHost(navController: NavHostController) {
    // Create callbacks
    val onBack: () -> Unit = { navController.popBackStack() }
    
    // Call the actual screen composable
    PianoScreen(
        onBack = onBack
    )
}
