/*
 * Maps each home-screen action to a navigate call. Device details and mode detail build their
 * routes from the chosen address or mode, and scroll-fraction changes pass straight through to the
 * caller's callback.
 */
package dz.techmology.mobot

import android.util.Log
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import dz.techmology.mobot.core.navigation.Screen
import dz.techmology.mobot.features.home.HomeScreen

/**
 * Dedicated composable for the HomeScreen.
 *
 * Each callback pushes onto the stack without popping, so Back from any target returns to
 * Home.
 */
@Composable
internal fun HomeScreenHost(
    navController: NavHostController,
    onHomeScrollFractionChanged: (Float) -> Unit
) {
    // Runs on every composition of this host, so it also logs recompositions.
    Log.d("NavigationHost", "📱 Composing: Home Screen")

    // The scanner uses a literal route string, which must match the one registered for that
    // destination.
    HomeScreen(
        onModes = {
            navController.navigate(Screen.Modes.route)
        },
        onMyMobot = {
            navController.navigate(Screen.MyMobot.route)
        },
        onDeviceScanner = {
            navController.navigate("device_scanner")
        },
        onDeviceSelected = { deviceAddress ->
            navController.navigate(Screen.DeviceDetails.createRoute(deviceAddress))
        },
        onGamepad = {
            navController.navigate(Screen.Gamepad.route)
        },
        onModeDetail = { mode ->
            navController.navigate(Screen.ModeDetail.createRoute(mode))
        },
        onScrollFractionChanged = onHomeScrollFractionChanged
    )
}
