package dz.techmology.mobot

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import dz.techmology.mobot.features.bluetooth.SequenceScreen

/**
 * Sequence screen composable
 */
private class SequenceComposable(
    private val navController: NavHostController
) {
    /**
     * The sequence screen gets only a back callback. It reads no arguments from the back stack
     * entry.
     */
    @Composable
    fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // Create callbacks
        val onBack: () -> Unit = { navController.popBackStack() }
        
        // Call the actual screen composable
        SequenceScreen(
            onBack = onBack
        )
    }
}
