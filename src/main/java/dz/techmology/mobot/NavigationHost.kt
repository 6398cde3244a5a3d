/*
 * Hosts the app's navigation graph in Jetpack Compose, starting at the splash destination, and
 * runs two background coroutines beside it: one reacts to route changes and one to lost
 * requirements. NavigationHost reads the current back stack entry and the requirements state, and
 * logs both on every recomposition. It launches one effect that turns route changes into a
 * de-duplicated flow for RouteChangeCollector. The other effect feeds every requirements state
 * lacking allRequirementsMet to RequirementsLostCollector. It then builds six transition lambdas,
 * four general slide-and-fade ones and two tab ones that pick a direction from a tab index, and
 * hands them to buildGraph, which registers each destination with its host and transitions. Both
 * collectors and every host receive the same NavHostController.
 */
package dz.techmology.mobot

import android.util.Log
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideIn
import androidx.compose.animation.slideOut
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.IntOffset
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.navArgument
import dz.techmology.mobot.core.navigation.Screen
import dz.techmology.mobot.core.requirements.RequirementsStateHolder
import dz.techmology.mobot.core.ui.locale.LocaleManager
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter

/**
 * Log tag shared by every debug message in this file; being internal, it is visible across the
 * whole module.
 */
internal const val TAG = "NavigationHost"

/**
 * Root navigation composable. onHomeScrollChanged is not used here directly; it is threaded
 * through buildGraph to the Home destination's host, and defaults to a no-op.
 */
@Composable
fun NavigationHost(
    navController: NavHostController,
    requirementsStateHolder: RequirementsStateHolder,
    localeManager: LocaleManager,
    modifier: Modifier = Modifier,
    onHomeScrollChanged: (Float) -> Unit = {}
) {
    // Watch current route
    val currentBackStackEntry by navController.currentBackStackEntryAsState()
    // Null until the NavHost has placed its first entry on the back stack; the delegated read also
    // makes this composable recompose whenever the current entry changes.
    val currentRoute = currentBackStackEntry?.destination?.route

    // Debug: Log current route
    Log.d(TAG, "═══════════════════════════════════════")
    // These logs run on every recomposition, so they fire on each route change and on each new
    // requirements state collected below.
    Log.d(TAG, "NavigationHost RECOMPOSED")
    Log.d(TAG, "Current route: $currentRoute")
    Log.d(TAG, "═══════════════════════════════════════")

    // Determine if we're in the main app (not in splash/signin/requirements)
    val isInAppScreens = currentRoute != null &&
            currentRoute != Screen.Splash.route &&
            currentRoute != Screen.SignIn.route &&
            currentRoute != Screen.Requirements.route
    // A null route counts as not in-app, as do the three pre-auth routes; any other route,
    // including routes carrying arguments, counts as in-app.
    Log.d(TAG, "isInAppScreens: $isInAppScreens")

    // Collect requirements state
    val requirementsState by requirementsStateHolder.requirementsState.collectAsState()

    // Debug: Log requirements state
    Log.d(TAG, "Requirements State:")
    // collectAsState supplies the StateFlow's latest value and recomposes on each new one, so this
    // block of logs repeats whenever any requirement flag changes.
    Log.d(TAG, "  - hasAllPermissions: ${requirementsState.hasAllPermissions}")
    Log.d(TAG, "  - isBluetoothEnabled: ${requirementsState.isBluetoothEnabled}")
    Log.d(TAG, "  - isLocationEnabled: ${requirementsState.isLocationEnabled}")
    Log.d(TAG, "  - hasBluetoothAdapter: ${requirementsState.hasBluetoothAdapter}")
    Log.d(TAG, "  - allRequirementsMet: ${requirementsState.allRequirementsMet}")

    // Handle navigation changes based on route
    LaunchedEffect(navController) {
        // snapshotFlow re-reads the delegated back stack state each time it changes, and
        // distinctUntilChanged drops repeats. As a result, reselecting Home while already on Home
        // emits nothing new, and the first value may be null before the graph has an entry. Keying
        // the effect on navController means a new controller cancels this collection and starts
        // another.
        snapshotFlow { currentBackStackEntry?.destination?.route }
            .distinctUntilChanged()
            .collect(RouteChangeCollector(requirementsStateHolder, navController))
    }

    // Monitor requirement loss
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this collection starts once when NavigationHost enters composition and
        // lasts until it leaves. Because a StateFlow hands new collectors its current value, a
        // state that is already unmet at launch is delivered too. filter passes every unmet state,
        // not only the first change from met to unmet, so turning off Bluetooth and then location
        // can reach the collector twice.
        requirementsStateHolder.requirementsState
            .filter { !it.allRequirementsMet }
            .collect(RequirementsLostCollector(navController))
    }

    // Animation specs
    val slideIntSpec = tween<IntOffset>(300, easing = FastOutSlowInEasing)
    // Both specs last 300 ms; the slide uses FastOutSlowInEasing and the fade keeps tween's
    // default easing, so slide and fade finish together.
    val fadeFloatSpec = tween<Float>(300)

    val enterTransition: AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition = remember(slideIntSpec) {
        {
            Log.d(TAG, "🎬 ENTER animation triggered for route: ${targetState.destination.route}")
            // On forward navigation, the incoming screen starts one full width to the right and
            // slides into place while fading in; on a 1080 px wide container it starts at x =
            // 1080.
            slideIn(slideIntSpec) { size -> IntOffset(size.width, 0) } +
                    fadeIn(fadeFloatSpec)
        }
    }

    val exitTransition: AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition = remember(slideIntSpec) {
        {
            Log.d(TAG, "🎬 EXIT animation triggered for route: ${initialState.destination.route}")
            // The outgoing screen moves only a quarter width to the left while fading out, so it
            // drifts behind the incoming screen rather than leaving fully; 1080 px gives x = -270.
            slideOut(slideIntSpec) { size -> IntOffset(-size.width / 4, 0) } +
                    fadeOut(fadeFloatSpec)
        }
    }

    val popEnterTransition: AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition = remember(slideIntSpec) {
        {
            Log.d(TAG, "🎬 POP ENTER animation triggered for route: ${targetState.destination.route}")
            // Back navigation mirrors the forward pair: the revealed screen returns from the same
            // quarter-width offset that exitTransition left it at.
            slideIn(slideIntSpec) { size -> IntOffset(-size.width / 4, 0) } +
                    fadeIn(fadeFloatSpec)
        }
    }

    // The popped screen slides a full width to the right, retracing the path enterTransition
    // brought it in on.
    val popExitTransition: AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition = remember(slideIntSpec) {
        {
            Log.d(TAG, "🎬 POP EXIT animation triggered for route: ${initialState.destination.route}")
            // During back navigation, combine a directional slide-out with a fade so the
            // exiting screen loses its opacity in sync with the incoming one.
            slideOut(slideIntSpec) { size -> IntOffset(size.width, 0) } +
                    fadeOut(fadeFloatSpec)
        }
    }

    // Enhanced directional transitions for main tab navigation
    // Special transitions when switching between Home, MyMobot, and Settings tabs

    val tabEnterTransition: AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition = remember(slideIntSpec, enterTransition) {
        {
            val fromRoute = initialState.destination.route
            val toRoute = targetState.destination.route

            // Tab order is Home 0, MyMobot 1, Settings 2; any other route, and a null route, maps
            // to -1, which marks the move as not tab-to-tab.
            val fromIndex = when (fromRoute) {
                Screen.Home.route -> 0
                Screen.MyMobot.route -> 1
                Screen.Settings.route -> 2
                else -> -1
            }
            val toIndex = when (toRoute) {
                Screen.Home.route -> 0
                Screen.MyMobot.route -> 1
                Screen.Settings.route -> 2
                else -> -1
            }

            Log.d(TAG, "🎬 TAB ENTER: $fromRoute (index $fromIndex) -> $toRoute (index $toIndex)")

            // A directional slide needs both ends to be tabs; the new tab then enters a full width
            // from the side it lies on. For example, Settings (2) to Home (0) gives toIndex <
            // fromIndex, so Home enters from x = -width, and equal indices also take that left
            // branch. If either end is not a tab, such as Requirements to Home, the general
            // enterTransition runs in the same scope.
            if (fromIndex != -1 && toIndex != -1) {
                // Both routes are main tabs - apply directional slide
                if (toIndex > fromIndex) {
                    // Moving right (e.g., Home -> MyMobot, or MyMobot -> Settings)
                    slideIn(slideIntSpec) { size -> IntOffset(size.width, 0) } +
                            fadeIn(fadeFloatSpec)
                } else {
                    // Moving left (e.g., Settings -> Home, or MyMobot -> Home)
                    slideIn(slideIntSpec) { size -> IntOffset(-size.width, 0) } +
                            fadeIn(fadeFloatSpec)
                }
            } else {
                // Default enter transition for other screens
                enterTransition(this)
            }
        }
    }

    // Mirror of tabEnterTransition for the outgoing screen; it is attached to the tab being left,
    // so it runs only when a tab is left by forward navigation.
    val tabExitTransition: AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition = remember(slideIntSpec, exitTransition) {
        {
            val fromRoute = initialState.destination.route
            val toRoute = targetState.destination.route

            val fromIndex = when (fromRoute) {
                Screen.Home.route -> 0
                Screen.MyMobot.route -> 1
                Screen.Settings.route -> 2
                else -> -1
            }
            val toIndex = when (toRoute) {
                Screen.Home.route -> 0
                Screen.MyMobot.route -> 1
                Screen.Settings.route -> 2
                else -> -1
            }

            Log.d(TAG, "🎬 TAB EXIT: $fromRoute (index $fromIndex) -> $toRoute (index $toIndex)")

            // Tab-to-tab exits move a full width, unlike the default quarter width, and go
            // opposite to the incoming tab. For Home (0) to MyMobot (1), Home slides to x = -width
            // while MyMobot enters from x = +width, so the two screens move as one strip. Leaving
            // a tab for a non-tab route falls back to exitTransition.
            if (fromIndex != -1 && toIndex != -1) {
                // Both routes are main tabs - apply directional slide
                if (toIndex > fromIndex) {
                    // Moving right (e.g., Home -> MyMobot, or MyMobot -> Settings)
                    slideOut(slideIntSpec) { size -> IntOffset(-size.width, 0) } +
                            fadeOut(fadeFloatSpec)
                } else {
                    // Moving left (e.g., Settings -> Home, or MyMobot -> Home)
                    slideOut(slideIntSpec) { size -> IntOffset(size.width, 0) } +
                            fadeOut(fadeFloatSpec)
                }
            } else {
                // Default exit transition for other screens
                exitTransition(this)
            }
        }
    }

    // Navigation host
    NavHost(
        navController = navController,
        startDestination = Screen.Splash.route,
        modifier = modifier
    ) {
        // The graph starts at Screen.Splash.route; moves away from it are left to the hosts and
        // the two collectors above, all of which hold this same navController.
        buildGraph(
            enterTransition = enterTransition,
            exitTransition = exitTransition,
            popEnterTransition = popEnterTransition,
            popExitTransition = popExitTransition,
            tabEnterTransition = tabEnterTransition,
            tabExitTransition = tabExitTransition,
            navController = navController,
            fadeFloatSpec = fadeFloatSpec,
            onHomeScrollChanged = onHomeScrollChanged,
            localeManager = localeManager
        )
    }
}

/**
 * Registers each destination with its host and transitions. Pre-auth and detail screens use the
 * general forward and pop lambdas, and the three tabs use the tab lambdas forward and the general
 * pop lambdas back. SignIn uses plain fades, and the device scanner sets none. Each wrapper passes
 * its receiver as this, so the shared lambda reads the same initialState and targetState.
 */
private fun NavGraphBuilder.buildGraph(
    enterTransition: AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition,
    exitTransition: AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition,
    popEnterTransition: AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition,
    popExitTransition: AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition,
    tabEnterTransition: AnimatedContentTransitionScope<NavBackStackEntry>.() -> EnterTransition,
    tabExitTransition: AnimatedContentTransitionScope<NavBackStackEntry>.() -> ExitTransition,
    navController: NavHostController,
    fadeFloatSpec: TweenSpec<Float>,
    onHomeScrollChanged: (Float) -> Unit,
    localeManager: LocaleManager
) {
    // Pre-auth flow
    composable(
        route = Screen.Splash.route,
        enterTransition = {
            enterTransition(this)
        },
        exitTransition = {
            exitTransition(this)
        },
        popEnterTransition = {
            popEnterTransition(this)
        },
        popExitTransition = {
            popExitTransition(this)
        }
    ) {
        SplashScreenHost(navController = navController)
    }

    // SignIn fades in and out over the 300 ms fadeFloatSpec with no slide, but a back move onto or
    // off it still uses the sliding pop transitions.
    composable(
        route = Screen.SignIn.route,
        enterTransition = {
            fadeIn(fadeFloatSpec)
        },
        exitTransition = {
            fadeOut(fadeFloatSpec)
        },
        popEnterTransition = {
            popEnterTransition(this)
        },
        popExitTransition = {
            popExitTransition(this)
        }
    ) {
        SignInHost(navController = navController)
    }

    composable(
        route = Screen.Requirements.route,
        enterTransition = {
            enterTransition(this)
        },
        exitTransition = {
            exitTransition(this)
        },
        popEnterTransition = {
            popEnterTransition(this)
        },
        popExitTransition = {
            popExitTransition(this)
        }
    ) {
        // Requirements uses the general sliding transitions; it is one of the three routes
        // NavigationHost counts as outside the app screens.
        RequirementsHost(navController = navController)
    }

    // In-app flow
    composable(
        route = Screen.Home.route,
        enterTransition = {
            tabEnterTransition(this)
        },
        exitTransition = {
            tabExitTransition(this)
        },
        popEnterTransition = {
            popEnterTransition(this)
        },
        popExitTransition = {
            popExitTransition(this)
        }
    ) {
        // Home is the only destination given onHomeScrollChanged, which is passed on under the
        // name onHomeScrollFractionChanged.
        HomeScreenHost(
            navController = navController,
            onHomeScrollFractionChanged = onHomeScrollChanged
        )
    }

    // MyMobot is the middle tab, index 1, so it enters from the right when reached from Home and
    // from the left when reached from Settings.
    composable(
        route = Screen.MyMobot.route,
        enterTransition = {
            tabEnterTransition(this)
        },
        exitTransition = {
            tabExitTransition(this)
        },
        popEnterTransition = {
            popEnterTransition(this)
        },
        popExitTransition = {
            popExitTransition(this)
        }
    ) {
        MyMobotHost(navController = navController)
    }

    // Device scanner
    composable(route = "device_scanner") {
        // Registered under a literal route string rather than a Screen entry and with no
        // transition arguments, so moves onto and off it use the NavHost's own default
        // transitions.
        DeviceScannerHost(navController = navController)
    }

    composable(
        route = Screen.DeviceDetails.route,
        arguments = listOf(
            navArgument("deviceAddress") {
                // deviceAddress is declared as a string argument, yet DeviceDetailsHost receives
                // only the controller and not the back stack entry.
                type = NavType.StringType
            }
        ),
        enterTransition = {
            enterTransition(this)
        },
        exitTransition = {
            exitTransition(this)
        },
        popEnterTransition = {
            popEnterTransition(this)
        },
        popExitTransition = {
            popExitTransition(this)
        }
    ) {
        DeviceDetailsHost(
            navController = navController
        )
    }

    // Mode detail screen
    composable(
        route = Screen.ModeDetail.route,
        arguments = listOf(
            navArgument("modeId") {
                // modeId is typed as an Int argument, and the entry holding it is handed to
                // ModeDetailHost.
                type = NavType.IntType
            }
        ),
        enterTransition = {
            enterTransition(this)
        },
        exitTransition = {
            exitTransition(this)
        },
        popEnterTransition = {
            popEnterTransition(this)
        },
        popExitTransition = {
            popExitTransition(this)
        }
    ) { backStackEntry ->
        ModeDetailHost(
            navController = navController,
            backStackEntry = backStackEntry
        )
    }

    // Settings (main tab)
    composable(
        route = Screen.Settings.route,
        enterTransition = {
            tabEnterTransition(this)
        },
        exitTransition = {
            tabExitTransition(this)
        },
        popEnterTransition = {
            popEnterTransition(this)
        },
        popExitTransition = {
            popExitTransition(this)
        }
    ) {
        // Settings is the last tab, index 2, so reaching it from either other tab slides it in
        // from the right, and leaving it for another tab slides it out to the right.
        SettingsHost(
            navController = navController
        )
    }

    // Language selection (sub-screen)
    composable(
        route = Screen.LanguageSelection.route,
        enterTransition = {
            enterTransition(this)
        },
        exitTransition = {
            exitTransition(this)
        },
        popEnterTransition = {
            popEnterTransition(this)
        },
        popExitTransition = {
            popExitTransition(this)
        }
    ) {
        // Only LanguageSelectionHost receives localeManager, which NavigationHost passes through
        // unchanged.
        LanguageSelectionHost(
            navController = navController,
            localeManager = localeManager
        )
    }

    // Gamepad control
    composable(
        route = Screen.Gamepad.route,
        enterTransition = {
            enterTransition(this)
        },
        exitTransition = {
            exitTransition(this)
        },
        popEnterTransition = {
            popEnterTransition(this)
        },
        popExitTransition = {
            popExitTransition(this)
        }
    ) {
        // Gamepad, Piano, Sequence and Modes each take only the controller and use the general
        // forward and pop transitions.
        GamepadHost(
            navController = navController
        )
    }

    // Piano control
    composable(
        route = Screen.Piano.route,
        enterTransition = {
            enterTransition(this)
        },
        exitTransition = {
            exitTransition(this)
        },
        popEnterTransition = {
            popEnterTransition(this)
        },
        popExitTransition = {
            popExitTransition(this)
        }
    ) {
        PianoHost(
            navController = navController
        )
    }

    // Sequence control
    composable(
        route = Screen.Sequence.route,
        enterTransition = {
            enterTransition(this)
        },
        exitTransition = {
            exitTransition(this)
        },
        popEnterTransition = {
            popEnterTransition(this)
        },
        popExitTransition = {
            popExitTransition(this)
        }
    ) {
        SequenceHost(navController = navController)
    }

    // Modes list
    composable(
        route = Screen.Modes.route,
        enterTransition = {
            enterTransition(this)
        },
        exitTransition = {
            exitTransition(this)
        },
        popEnterTransition = {
            popEnterTransition(this)
        },
        popExitTransition = {
            popExitTransition(this)
        }
    ) {
        ModesHost(navController = navController)
    }

    // Mode configuration screen
    composable(
        route = Screen.ModeSetup.route,
        arguments = listOf(
            navArgument("mode") {
                // ModeSetup declares an Int argument named mode, not modeId as ModeDetail does,
                // and its host gets the entry through the implicit it.
                type = NavType.IntType
            }
        ),
        enterTransition = {
            enterTransition(this)
        },
        exitTransition = {
            exitTransition(this)
        },
        popEnterTransition = {
            popEnterTransition(this)
        },
        popExitTransition = {
            popExitTransition(this)
        }
    ) {
        ModeSetupHost(
            navController = navController,
            backStackEntry = it
        )
    }

    // Active mode screen
    composable(
        route = Screen.ActiveMode.route,
        arguments = listOf(
            navArgument("mode") {
                // Declared the same way as ModeSetup's argument, an Int named mode, with the entry
                // again passed through it.
                type = NavType.IntType
            }
        ),
        enterTransition = {
            enterTransition(this)
        },
        exitTransition = {
            exitTransition(this)
        },
        popEnterTransition = {
            popEnterTransition(this)
        },
        popExitTransition = {
            popExitTransition(this)
        }
    ) {
        ActiveModeHost(
            navController = navController,
            backStackEntry = it
        )
    }
}
