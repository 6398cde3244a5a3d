package dz.techmology.mobot.features.gamepad

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Detects a plain tap on the menu area and closes the menu.
 */
suspend fun PointerInputScope.gamepadTapToClose(isMenuOpen: MutableState<Boolean>) {
    // Fires only after a completed tap, not on a long press or drag.
    detectTapGestures(onTap = { isMenuOpen.value = false })
}
