/*
 * Hosts the app's main shell: a modal navigation drawer around a scaffold, with the NavigationHost
 * as its content and top and bottom bars shown only on the Home and Settings destinations. The
 * current back-stack entry decides which bars show, whether drawer gestures work and the top bar's
 * color. On Home, that color blends from the connected device's color toward the theme background,
 * using a scroll fraction the Home content reports back through the view model. Drawer callbacks
 * close the drawer through one shared coroutine scope, and logout clears the whole stack onto
 * Sign-in. Two back handlers split back presses between closing the drawer and resetting to Home.
 */
package dz.techmology.mobot

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.Scaffold
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavDestination
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.NavDestination.Companion.hierarchy
import dz.techmology.mobot.core.navigation.NavigationRouterImpl
import dz.techmology.mobot.core.navigation.Screen
import dz.techmology.mobot.core.requirements.RequirementsStateHolder
import dz.techmology.mobot.core.ui.bars.MobotBottomBar
import dz.techmology.mobot.core.ui.bars.MobotTopBar
import dz.techmology.mobot.core.ui.drawer.MobotDrawer
import dz.techmology.mobot.core.ui.locale.LocaleManager
import dz.techmology.mobot.core.ui.theme.mobotPrimary
import kotlinx.coroutines.launch

@Composable
fun MainScreen(
    requirementsStateHolder: RequirementsStateHolder,
    localeManager: LocaleManager,
    viewModel: MainViewModel = hiltViewModel(),
) {
    val navController = rememberNavController()
    // Keyed on the controller, so the router is rebuilt only if a different controller is ever
    // remembered.
    val router = remember(navController) { NavigationRouterImpl(navController) }
    // Reading the entry as state recomposes this screen on every destination change, so the bar
    // visibility, colors and back-handler conditions below are recomputed each time.
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    val currentDestination = navBackStackEntry?.destination
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val drawerState = rememberDrawerState(initialValue = DrawerValue.Closed)

    // Remembered per context so the same lambda instance is passed down across recompositions.
    val openUrl = remember(context) {
        { url: String ->
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse(url),
            )
            context.startActivity(intent)
        }
    }
    val openFeedbackEmail = remember(context) {
        {
            // SENDTO with mailto data limits the handlers to mail apps, and the chooser is shown
            // with no title.
            val intent = Intent(Intent.ACTION_SENDTO).apply {
                data = Uri.parse("mailto:support@vendor.example")
                putExtra(Intent.EXTRA_SUBJECT, "Mobot App Feedback")
            }
            context.startActivity(Intent.createChooser(intent, null))
        }
    }

    val userName by viewModel.userName.collectAsState()
    val userPictureUrl by viewModel.userPictureUrl.collectAsState()
    val connectedDeviceColor by viewModel.connectedDeviceColor.collectAsState()
    val homeScrollFraction by viewModel.homeScrollFraction.collectAsState()

    // The hierarchy holds the destination and every parent graph, so a destination nested under a
    // graph routed as Home also counts; the final comparison turns a null destination into false.
    val isHomeDestination = currentDestination?.hierarchy?.any { it.route == Screen.Home.route } == true
    val defaultTopBarColor = MaterialTheme.colorScheme.background
    val targetTopBarColor = if (isHomeDestination) {
        val parsedColor = connectedDeviceColor?.let {
            // parseColor throws on a string it cannot read; runCatching turns that into null, so a
            // bad string and a null device color both fall back to mobotPrimary.
            runCatching { Color(android.graphics.Color.parseColor(it)) }.getOrNull()
        }
        parsedColor ?: mobotPrimary
    } else {
        defaultTopBarColor
    }
    // On Home, the top bar fades from the device color into the background as the content scrolls.
    val topBarColor = if (isHomeDestination) {
        // A fraction of 0 gives the device color, 1 gives the background, and 0.25 gives a color a
        // quarter of the way toward the background.
        lerp(targetTopBarColor, defaultTopBarColor, homeScrollFraction)
    } else {
        defaultTopBarColor
    }
    // Below half-scrolled the bar is still mostly device color, so content is forced white; from
    // 0.5 on, Unspecified is passed so the top bar picks its own content color.
    val topBarContentColor = if (isHomeDestination && homeScrollFraction < 0.5f) Color.White else Color.Unspecified

    // The trailing Unit makes each lambda return Unit instead of the launched Job, so it fits
    // plain click callbacks.
    val closeDrawerAction = remember(scope, drawerState) { { scope.launch { drawerState.close() }; Unit } }
    val openDrawerAction = remember(scope, drawerState) { { scope.launch { drawerState.open() }; Unit } }
    // Used only by the drawer back handler below.
    val closeDrawerBackAction = remember(scope, drawerState) {
        { scope.launch { drawerState.close() }; Unit }
    }
    val onFeedbackClick = remember(scope, drawerState, openFeedbackEmail) {
        {
            // Closing is launched, not awaited, so the mail chooser opens while the drawer is
            // still animating shut.
            scope.launch { drawerState.close() }
            openFeedbackEmail()
            Unit
        }
    }
    val onPrivacyClick = remember(scope, drawerState, openUrl) {
        {
            scope.launch { drawerState.close() }
            openUrl("https://app-site.example/privacy")
            Unit
        }
    }
    val onTermsClick = remember(scope, drawerState, openUrl) {
        {
            scope.launch { drawerState.close() }
            openUrl("https://app-site.example/terms")
            Unit
        }
    }
    val onLogoutClick = remember(scope, viewModel, drawerState, navController) {
        {
            // Inside the coroutine the steps run in order: logout first, then the drawer closes,
            // then navigation. If logout throws, the later steps do not run.
            scope.launch {
                viewModel.logout()
                drawerState.close()
                navController.navigate(Screen.SignIn.route) {
                    // Popping to the graph root inclusively empties the back stack, so back from
                    // Sign-in leaves the app; launchSingleTop avoids stacking a second Sign-in.
                    popUpTo(0) { inclusive = true }
                    launchSingleTop = true
                }
            }
            Unit
        }
    }

    // Enabled only while the drawer is open, so a back press then only closes the drawer.
    BackHandler(enabled = drawerState.isOpen, onBack = closeDrawerBackAction)
    // Back on an in-app screen other than Home with nothing below it on the stack resets to Home
    // instead of leaving the app; on Splash, Sign-in and Requirements it leaves the app. The check
    // is skipped while the drawer is open, so the handler above closes the drawer first.
    BackHandler(
        enabled = currentDestination?.route != Screen.Home.route &&
            currentDestination?.route !in listOf(Screen.Splash.route, Screen.SignIn.route, Screen.Requirements.route) &&
            navController.previousBackStackEntry == null &&
            !drawerState.isOpen,
    ) {
        // Home becomes the only entry on the stack, so a later back press from Home falls through
        // to the system.
        navController.navigate(Screen.Home.route) {
            popUpTo(0) { inclusive = true }
        }
    }

    // Swipe-to-open follows the top bar rule, so the drawer can be dragged open only where the
    // menu button is shown.
    ModalNavigationDrawer(
        drawerContent = {
            MobotDrawer(
                userName = userName,
                userPictureUrl = userPictureUrl,
                onCloseClick = closeDrawerAction,
                onProfileClick = closeDrawerAction,
                onHistoryClick = closeDrawerAction,
                onHydrationClick = closeDrawerAction,
                onFoodClick = closeDrawerAction,
                onAlarmsClick = closeDrawerAction,
                onFeedbackClick = onFeedbackClick,
                onPrivacyClick = onPrivacyClick,
                onTermsClick = onTermsClick,
                onSettingsClick = closeDrawerAction,
                onLogoutClick = onLogoutClick,
            )
        },
        drawerState = drawerState,
        gesturesEnabled = shouldShowTopBar(currentDestination),
    ) {
        // Zero insets stop the Scaffold from adding system-bar padding, so paddingValues carry
        // only the sizes of the bars it draws.
        val contentWindowInsets = WindowInsets(0, 0, 0, 0)
        Scaffold(
            topBar = {
                if (shouldShowTopBar(currentDestination)) {
                    MobotTopBar(
                        userPictureUrl = userPictureUrl,
                        onMenuClick = openDrawerAction,
                        containerColor = topBarColor,
                        contentColor = topBarContentColor,
                    )
                }
            },
            bottomBar = {
                if (shouldShowBottomBar(currentDestination)) {
                    // Remembered per router so the bottom bar receives a stable tab callback.
                    val navigateToTab = remember(router) { { screen: Screen -> router.toTab(screen) } }
                    MobotBottomBar(currentDestination, navigateToTab)
                }
            },
            contentWindowInsets = contentWindowInsets,
        ) { paddingValues ->
            val contentModifier = Modifier.fillMaxSize().padding(paddingValues)
            // Home content reports its scroll fraction here; the value comes back through
            // homeScrollFraction and drives the top bar color above.
            val onHomeScrollChanged = remember(viewModel) {
                { fraction: Float -> viewModel.updateHomeScrollFraction(fraction) }
            }
            NavigationHost(
                navController = navController,
                requirementsStateHolder = requirementsStateHolder,
                localeManager = localeManager,
                modifier = contentModifier,
                onHomeScrollChanged = onHomeScrollChanged,
            )
        }
    }
}

/**
 * True when the destination or any parent graph is Home or Settings; a null destination gives
 * false, which also turns off drawer gestures.
 */
private fun shouldShowTopBar(dest: NavDestination?): Boolean {
    val topLevelRoutes = listOf(
        Screen.Home.route,
        Screen.Settings.route,
    )
    return dest?.hierarchy?.any { it.route in topLevelRoutes } == true
}

/**
 * Uses the same two routes as the top bar check, so both bars currently appear and disappear
 * together.
 */
private fun shouldShowBottomBar(dest: NavDestination?): Boolean {
    val bottomBarRoutes = listOf(
        Screen.Home.route,
        Screen.Settings.route,
    )
    return dest?.hierarchy?.any { it.route in bottomBarRoutes } == true
}
