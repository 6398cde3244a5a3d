/*
 * Sends both sign-in outcomes, success or a guest skip, to Requirements, and removes SignIn from
 * the back stack either way.
 */
package dz.techmology.mobot

import android.util.Log
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import dz.techmology.mobot.core.navigation.Screen
import dz.techmology.mobot.features.auth.SignInScreen

/**
 * Dedicated composable for the SignIn destination.
 * Wraps SignInScreen and passes auth callbacks for navigation.
 */
@Composable
internal fun SignInHost(navController: NavHostController) {
    Log.d("NavigationHost", "📱 Composing: SignIn Screen")
    // Passed to SignInScreen as webClientId and created again on each composition.
    val WEB_CLIENT_ID = "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com"

    SignInScreen(
        webClientId = WEB_CLIENT_ID,
        onSignInSuccess = {
            Log.d("NavigationHost", "📱 SignIn success -> navigating to Requirements")
            navController.navigate(Screen.Requirements.route) {
                // The inclusive pop means Back from Requirements cannot reopen sign-in.
                popUpTo(Screen.SignIn.route) { inclusive = true }
            }
        },
        onSkipSignIn = {
            Log.d("NavigationHost", "📱 SignIn skipped (guest) -> navigating to Requirements")
            navController.navigate(Screen.Requirements.route) {
                // This uses the same pop rule as success, so both paths leave identical back
                // stacks.
                popUpTo(Screen.SignIn.route) { inclusive = true }
            }
        }
    )
}
