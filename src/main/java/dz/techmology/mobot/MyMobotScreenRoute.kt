/*
 * Turns the MyMobot screen's navigation callbacks into NavHostController calls, so the screen
 * itself never touches the navigation graph. Each lambda runs only when the screen invokes it.
 */
package dz.techmology.mobot

import android.util.Log
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import dz.techmology.mobot.core.navigation.Screen
import dz.techmology.mobot.features.bluetooth.MyMobotScreen

// Content of the MyMobot destination in the navigation graph
@Composable
internal fun MyMobotHost(
    navController: NavHostController
) {
    Log.d("NavigationHost", "📱 Composing: MyMobot Screen")
    // Returns to whatever destination opened this screen rather than to a fixed route.
    val onBack: () -> Unit = { navController.popBackStack() }
    val onDeviceScanner = { navController.navigate("device_scanner") }
    val onGamepad = { navController.navigate(Screen.Gamepad.route) }
    val onModes = { navController.navigate(Screen.Modes.route) }
    // The route is built per call from the tapped device's address, so each device gets its own
    // details destination.
    val onDeviceDetails = { deviceAddress: String -> navController.navigate(Screen.DeviceDetails.createRoute(deviceAddress)) }
    MyMobotScreen(
        onNavigateBack = onBack,
        onNavigateToScanner = onDeviceScanner,
        onNavigateToGamepad = onGamepad,
        onNavigateToModes = onModes,
        onNavigateToDeviceDetails = onDeviceDetails
    )
}
