/*
 * Draws one navigation item for each entry in tabs, in list order, and leaves the navigating to
 * the caller through onTabSelected. Selection is recomputed from currentDestination on every
 * recomposition, so the bar holds no state of its own.
 */
package dz.techmology.mobot.core.ui.bars

import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavDestination
import androidx.navigation.NavDestination.Companion.hierarchy
import dz.techmology.mobot.core.navigation.Screen
import dz.techmology.mobot.core.ui.R

/**
 * Each entry carries its screen, its label and an icon for each state, so adding a tab here adds
 * it to the bar.
 */
private val tabs = listOf(
    TabItem(Screen.Home, R.string.nav_home, R.drawable.ic_home, R.drawable.ic_home_fill),
    TabItem(Screen.Settings, R.string.nav_settings, R.drawable.ic_settings, R.drawable.ic_settings_fill),
)

/** Bottom navigation; a tab is selected when its route is anywhere in the destination hierarchy. */
@Composable
fun MobotBottomBar(currentDestination: NavDestination?, onTabSelected: (Screen) -> Unit) {
    NavigationBar {
        tabs.forEach { tab ->
            val selected = currentDestination?.hierarchy?.any { it.route == tab.screen.route } == true
            NavigationBarItem(
                selected = selected,
                onClick = { onTabSelected(tab.screen) },
                icon = { Icon(painterResource(if (selected) tab.iconSelectedRes else tab.iconRes), contentDescription = null) },
                label = { Text(stringResource(tab.labelRes)) },
            )
        }
    }
}
