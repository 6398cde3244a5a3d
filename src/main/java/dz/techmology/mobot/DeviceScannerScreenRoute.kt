package dz.techmology.mobot

import android.util.Log
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import dz.techmology.mobot.core.navigation.Screen
import dz.techmology.mobot.features.bluetooth.DeviceScannerScreen

// Content of the device scanner destination in the navigation graph
@Composable
internal fun DeviceScannerScreenRoute(
    navController: NavHostController
) {
    Log.d("NavigationHost", "📱 Composing: Device Scanner")
    // Back goes to Home rather than popping.
    val onBack = {
        navController.navigate(Screen.Home.route) {
            // Removes the scanner and everything above it from the back stack, so back from Home
            // does not reopen the scanner.
            popUpTo("device_scanner") { inclusive = true }
        }
    }
    DeviceScannerScreen(
        onBack = onBack
    )
}
