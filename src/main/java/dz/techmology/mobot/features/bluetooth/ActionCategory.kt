/*
 * Maps each action category to the Compose color used to draw it.
 */
package dz.techmology.mobot.features.bluetooth

import androidx.compose.ui.graphics.Color
import dz.techmology.mobot.core.ui.theme.mobotPrimary

enum class ActionCategory(val color: Color) {
    MOVEMENT(mobotPrimary),
    SOUNDS(Color(0xFF5149F2)),   // #5149F2
    LIGHTS(Color(0xFFFF9800))    // #FF9800
}
