/*
 * Screen gives each destination a fixed route string; those with a brace placeholder also have
 * createRoute, which builds the concrete path to navigate to.
 */
package dz.techmology.mobot.core.navigation

/**
 * Sealed class for type-safe navigation routes
 * Each screen has a unique route string used by NavController
 */
sealed class Screen(val route: String) {
    // Auth
    data object SignIn : Screen("sign_in")

    // Bottom Nav Tabs
    data object Home : Screen("home")
    data object Sequence : Screen("sequence")
    data object Gamepad : Screen("gamepad")
    data object Piano : Screen("piano")
    data object Modes : Screen("modes")

    // Other Screens
    data object Settings : Screen("settings")
    data object MyMobot : Screen("my_mobot")
    /**
     * The address is inserted as given, so it must not contain a slash for the result to match
     * this single-segment pattern.
     */
    data object DeviceDetails : Screen("device_details/{deviceAddress}") {
        fun createRoute(deviceAddress: String) = "device_details/$deviceAddress"
    }
    data object ModeSetup : Screen("mode_setup/{mode}") {
        /**
         * For example, createRoute(3) yields "mode_setup/3", which fills the {mode} placeholder
         * with 3.
         */
        fun createRoute(mode: Int) = "mode_setup/$mode"
    }
    data object ActiveMode : Screen("active_mode/{mode}") {
        fun createRoute(mode: Int) = "active_mode/$mode"
    }
    data object ModeDetail : Screen("mode_detail/{modeId}") {
        fun createRoute(modeId: Int) = "mode_detail/$modeId"
    }
    data object Requirements : Screen("requirements")
    data object Splash : Screen("splash")
    data object LanguageSelection : Screen("language_selection")
}
