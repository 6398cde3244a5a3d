package dz.techmology.mobot.features.bluetooth

import androidx.compose.ui.graphics.Color

/**
 * Display color and icon for a device mode
 */
private data class ModeConfig(val id: Int, val color: Color, val icon: Int)
