package dz.techmology.mobot

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import dz.techmology.mobot.features.bluetooth.SequenceScreen

/**
 * Sequence screen composable
 *
 * The sequence screen gets only a back callback. It reads no arguments from the back stack
 * entry.
 */
@Composable
internal fun SequenceHost(navController: NavHostController) {
    // Create callbacks
    val onBack: () -> Unit = { navController.popBackStack() }
    
    // Call the actual screen composable
    SequenceScreen(
        onBack = onBack
    )
}
