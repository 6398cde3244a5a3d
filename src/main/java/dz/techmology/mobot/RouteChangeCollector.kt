/*
 * Runs on each route it receives and, for in-app routes, reads the current requirements snapshot
 * from RequirementsStateHolder, redirecting to Requirements when any requirement is unmet. It
 * reacts to route changes and checks requirements at that moment, whereas
 * RequirementsLostCollector reacts to requirement states.
 */
package dz.techmology.mobot

import android.util.Log

import androidx.navigation.NavHostController

import dz.techmology.mobot.core.navigation.Screen
import dz.techmology.mobot.core.requirements.RequirementsStateHolder

import kotlinx.coroutines.flow.FlowCollector

internal class RouteChangeCollector(
    private val requirementsStateHolder: RequirementsStateHolder,
    private val navController: NavHostController,
) : FlowCollector<String?> {
    override suspend fun emit(route: String?) {
        // Same in-app test as RequirementsLostCollector: null, splash, sign-in and requirements
        // routes are excluded.
        val inApp = route != null &&
            route != Screen.Splash.route &&
            route != Screen.SignIn.route &&
            route != Screen.Requirements.route

        Log.d(TAG, "─────────────────────────────────────")
        Log.d(TAG, "LaunchedEffect TRIGGERED (distinct route change)")
        Log.d(TAG, "  - route: $route")
        Log.d(TAG, "  - inApp: $inApp")
        Log.d(TAG, "  - allRequirementsMet: ${requirementsStateHolder.requirementsState.value.allRequirementsMet}")

        // Only redirect from in-app routes: when requirements are not met, go to
        // Requirements and clear the back stack.
        if (inApp && !requirementsStateHolder.requirementsState.value.allRequirementsMet) {
            Log.e(TAG, "🔴 REQUIREMENTS NOT MET WHILE IN APP!")
            Log.e(TAG, "🔴 NAVIGATING TO REQUIREMENTS SCREEN")
            Log.e(TAG, "🔴 Current route was: $route")
            val state = requirementsStateHolder.requirementsState.value
            Log.e(TAG, "🔴 Reason:")
            if (!state.hasAllPermissions) Log.e(TAG, "   - Missing permissions")
            if (!state.isBluetoothEnabled) Log.e(TAG, "   - Bluetooth disabled")
            // Disabled location is only reported as a reason when isLocationRequired is true; a
            // disabled but unneeded location is not logged.
            if (!state.isLocationEnabled && state.isLocationRequired) {
                Log.e(TAG, "   - Location disabled (required on this Android version)")
            }
            if (!state.hasBluetoothAdapter) Log.e(TAG, "   - No Bluetooth adapter")

            // Popping up to 0 inclusive removes every entry, so back from Requirements cannot
            // return to the blocked route.
            navController.navigate(Screen.Requirements.route) {
                popUpTo(0) { inclusive = true }
            }
            Log.e(TAG, "🔴 Navigation command sent")
        } else {
            // Also reached for null, splash, sign-in and requirements routes even while
            // requirements are unmet, since those are never redirected.
            Log.d(TAG, "✅ Requirements check passed - no action needed")
        }
        Log.d(TAG, "─────────────────────────────────────")
    }
}
