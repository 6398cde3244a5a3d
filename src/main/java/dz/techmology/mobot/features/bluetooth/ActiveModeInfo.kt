/*
 * Bundles a mode's name, color and icon for display.
 */
package dz.techmology.mobot.features.bluetooth

import androidx.compose.ui.graphics.Color

internal data class ActiveModeInfo(val name: String, val color: Color, val icon: Int)
