/*
 * Hosts the splash screen inside ForceLTR and hands it two navigation callbacks, one to SignIn and
 * one to Requirements; SplashScreen decides which one to call.
 */
package dz.techmology.mobot

import android.util.Log

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController

import dz.techmology.mobot.core.navigation.Screen
import dz.techmology.mobot.core.ui.locale.ForceLTR
import dz.techmology.mobot.features.splash.SplashScreen

@Composable
internal fun SplashScreenHost(
    navController: NavHostController
) {
    // Logs on every composition of this host, not only when the splash first appears.
    Log.d(TAG, "📱 Composing: Splash Screen")
    ForceLTR {
        // Remembered per navController, so recompositions pass the same lambda instances to
        // SplashScreen.
        val navigateToSignIn = remember(navController) {
            {
                Log.d(TAG, "📱 Splash finished -> navigating to SignIn")
                navController.navigate(Screen.SignIn.route) {
                    // Popping Splash inclusive removes it from the back stack, so back from SignIn
                    // or Requirements does not return to the splash.
                    popUpTo(Screen.Splash.route) { inclusive = true }
                }
            }
        }
        val navigateToRequirements = remember(navController) {
            {
                Log.d(TAG, "📱 Splash finished (authenticated) -> navigating to Requirements")
                navController.navigate(Screen.Requirements.route) {
                    popUpTo(Screen.Splash.route) { inclusive = true }
                }
            }
        }
        SplashScreen(
            onNavigateToAuth = navigateToSignIn,
            onNavigateToRequirements = navigateToRequirements
        )
    }
}
