/*
 * Reacts to each requirements state it receives by sending the user to the Requirements screen if
 * the current route is inside the app. It does not test allRequirementsMet itself, so it acts on
 * every state it receives.
 */
package dz.techmology.mobot

import android.util.Log

import androidx.navigation.NavHostController

import dz.techmology.mobot.core.navigation.Screen
import dz.techmology.mobot.core.requirements.AppRequirementsState

import kotlinx.coroutines.flow.FlowCollector

internal class RequirementsLostCollector(
    private val navController: NavHostController,
) : FlowCollector<AppRequirementsState> {
    override suspend fun emit(state: AppRequirementsState) {
        // Check if user is in the main app
        val currentRoute = navController.currentBackStackEntry?.destination?.route

        // A null route and the splash, sign-in and requirements routes count as outside the app,
        // so the Requirements screen never redirects to itself.
        val isInApp = currentRoute != null &&
            currentRoute != Screen.Splash.route &&
            currentRoute != Screen.SignIn.route &&
            currentRoute != Screen.Requirements.route

        if (isInApp) {
            Log.e(TAG, "🔴 REQUIREMENTS LOST WHILE IN APP!")
            Log.e(TAG, "🔴 Route: $currentRoute")
            Log.e(TAG, "🔴 Reason: BT=${state.isBluetoothEnabled}, Permissions=${state.hasAllPermissions}, Location=${state.isLocationEnabled}")
            // Navigate to requirements gate
            navController.navigate(Screen.Requirements.route) {
                // Popping up to 0 inclusive removes every entry, so back cannot return to the lost
                // screen.
                popUpTo(0) { inclusive = true }
            }
        }
    }
}
