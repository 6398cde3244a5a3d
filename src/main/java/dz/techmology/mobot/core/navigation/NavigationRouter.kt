package dz.techmology.mobot.core.navigation

/**
 * NavigationRouter interface - Contract for navigation
 * Prevents ViewModels from knowing about NavController
 */
interface NavigationRouter {
    /**
     * Navigate to a specific screen
     */
    fun to(screen: Screen)

    /**
     * Navigate to a tab screen (pops the back stack up to Home)
     */
    fun toTab(screen: Screen)

    /**
     * Navigate back
     * @return true if navigation was successful, false otherwise
     */
    fun back(): Boolean
}
