/*
 * Hosts the device details screen and turns its back, gamepad and mode-detail callbacks into calls
 * on the navigation controller.
 */
package dz.techmology.mobot

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController

import dz.techmology.mobot.core.navigation.Screen
import dz.techmology.mobot.features.bluetooth.DeviceDetailsScreen

@Composable
internal fun DeviceDetailsHost(
    navController: NavHostController
) {
    // Each callback is remembered per navController, so recompositions pass the same lambda
    // instances unless the controller changes.
    val onBack = remember(navController) {
        {
            navController.popBackStack()
            // Makes the lambda return Unit rather than popBackStack's Boolean result.
            Unit
        }
    }
    val onGamepad = remember(navController) {
        {
            navController.navigate(Screen.Gamepad.route)
        }
    }
    val onModeDetail = remember(navController) {
        { modeId: Int ->
            navController.navigate(Screen.ModeDetail.createRoute(modeId))
        }
    }
    DeviceDetailsScreen(
        onBack = onBack,
        onNavigateToGamepad = onGamepad,
        onNavigateToModeDetail = onModeDetail
    )
}
