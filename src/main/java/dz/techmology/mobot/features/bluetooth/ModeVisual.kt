package dz.techmology.mobot.features.bluetooth

import androidx.annotation.DrawableRes
import androidx.compose.ui.graphics.Color

/**
 * Color and icon for a mode, shown in the mode detail header.
 */
internal data class ModeVisual(
    val color: Color,
    @DrawableRes val icon: Int,
)
