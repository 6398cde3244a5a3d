package dz.techmology.mobot

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import dz.techmology.mobot.core.navigation.Screen
import dz.techmology.mobot.features.bluetooth.ModeDetailScreen

/**
 * Mode detail screen composable
 *
 * Reads the mode id from the entry arguments, falling back to 0 when the argument is absent.
 * Reads activatedMode once from the saved state handle and removes it, so a later
 * recomposition or return to this entry sees null.
 */
@Composable
internal fun ModeDetailHost(
    navController: NavHostController,
    backStackEntry: NavBackStackEntry
) {
    // Extract arguments
    val modeId = backStackEntry.arguments?.getInt("modeId") ?: 0
    
    // Get the activatedMode from savedStateHandle
    val activatedMode = backStackEntry.savedStateHandle.get<Int>("activatedMode")
    // Clear it immediately so it's not used again on future navigations
    if (activatedMode != null) {
        // Removal happens only when a value was present. The local copy still holds the value
        // for this composition.
        backStackEntry.savedStateHandle.remove<Int>("activatedMode")
    }
    
    // Create callbacks
    val onBack: () -> Unit = { navController.popBackStack() }
    // Takes the mode id as a parameter instead of capturing modeId, so the screen chooses
    // which mode's setup route is built.
    val onModeSetup = { navigateModeId: Int -> 
        navController.navigate(Screen.ModeSetup.createRoute(navigateModeId)) 
    }
    // Gamepad, Piano and Sequence use fixed routes with no arguments and push on top of this
    // entry.
    val onGamepad = {
        navController.navigate(Screen.Gamepad.route)
    }
    val onPiano = {
        navController.navigate(Screen.Piano.route)
    }
    val onSequence = {
        navController.navigate(Screen.Sequence.route)
    }
    
    // Call the actual screen composable
    ModeDetailScreen(
        modeId = modeId,
        activatedMode = activatedMode,
        onBack = onBack,
        onModeSetup = onModeSetup,
        onGamepad = onGamepad,
        onPiano = onPiano,
        onSequence = onSequence
    )
}
