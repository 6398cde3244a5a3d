package dz.techmology.mobot

import android.util.Log
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import dz.techmology.mobot.core.navigation.Screen
import dz.techmology.mobot.features.bluetooth.DeviceScannerScreen

// Content of the device scanner destination in the navigation graph
@Composable
internal fun DeviceScannerHost(
    navController: NavHostController
) {
    Log.d("NavigationHost", "📱 Composing: Device Scanner")
    // Back goes to Home rather than popping.
    val onBack = {
        navController.navigate(Screen.Home.route) {
            // Removes the Home that opened the scanner and everything above it, so only one Home
            // stays on the back stack.
            popUpTo(Screen.Home.route) { inclusive = true }
        }
    }
    DeviceScannerScreen(
        onBack = onBack
    )
}
