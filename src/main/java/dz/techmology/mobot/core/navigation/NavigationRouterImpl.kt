package dz.techmology.mobot.core.navigation

import androidx.navigation.NavController

/**
 * NavigationRouterImpl - Implementation of NavigationRouter
 * Wraps NavController for navigation operations
 */
class NavigationRouterImpl(
    private val navController: NavController
) : NavigationRouter {

    override fun to(screen: Screen) {
        // Pushes a new entry each call, so repeated calls to the same screen stack duplicates;
        // toTab is the variant that avoids this.
        navController.navigate(screen.route)
    }

    override fun toTab(screen: Screen) {
        navController.navigate(screen.route) {
            // Pop up to Home to avoid building up backstack
            popUpTo(Screen.Home.route) {
                saveState = true
            }
            // Avoid multiple copies of the same destination
            launchSingleTop = true
            // Restore state when reselecting previously selected item
            restoreState = true
        }
    }

    override fun back(): Boolean {
        // Returns false when nothing could be popped, so the caller decides what to do at the root
        // instead of leaving the graph empty.
        return navController.popBackStack()
    }
}
