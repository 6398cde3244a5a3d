/*
 * Immutable description of a mode: numeric id, string and drawable resource IDs, and a Compose
 * color.
 */
package dz.techmology.mobot.features.bluetooth

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.ui.graphics.Color

data class ModeItem(
    val id: Int,
    @param:StringRes val nameRes: Int,
    val color: Color,
    @param:DrawableRes val icon: Int,
)
