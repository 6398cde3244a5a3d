package dz.techmology.mobot.features.gamepad

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Swallows taps locally so they do nothing here.
 */
suspend fun PointerInputScope.gamepadIgnoreTaps() {
    // The empty handler still consumes the taps, so they never reach handlers beneath.
    detectTapGestures(onTap = { })
}
