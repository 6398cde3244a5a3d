/*
 * Holds one tab's target screen, label resource, and drawable icons for its unselected and
 * selected states.
 */
package dz.techmology.mobot.core.ui.bars

import androidx.annotation.DrawableRes
import dz.techmology.mobot.core.navigation.Screen

internal data class TabItem(
    val screen: Screen,
    val labelRes: Int,
    @DrawableRes val iconRes: Int,
    @DrawableRes val iconSelectedRes: Int
)
