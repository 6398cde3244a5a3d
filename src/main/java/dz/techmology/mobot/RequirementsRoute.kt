/*
 * Shows the requirements checks and navigates to Home once they report that they are met.
 */
package dz.techmology.mobot

import android.util.Log
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import dz.techmology.mobot.core.navigation.Screen
import dz.techmology.mobot.features.requirements.RequirementsScreen

/**
 * Dedicated composable for the Requirements screen.
 */
@Composable
internal fun RequirementsHost(navController: NavHostController) {
    Log.d("NavigationHost", "📱 Composing: Requirements Screen")
    // onRequirementsMet is the only exit wired from this screen.
    RequirementsScreen(
        onRequirementsMet = {
            Log.d("NavigationHost", "📱 Requirements met -> navigating to Home")
            navController.navigate(Screen.Home.route) {
                // Setting inclusive = true also pops Requirements itself, so Back from Home does
                // not return to the checks.
                popUpTo(Screen.Requirements.route) { inclusive = true }
            }
        }
    )
}
