package dz.techmology.mobot.features.gamepad

import android.view.View
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import dz.techmology.mobot.core.ui.haptic.HapticManager

/**
 * Same press → haptic → onPress + release → onRelease pair as [actionBtnGesture], scoped to the
 * direction buttons.
 */
suspend fun AwaitPointerEventScope.dPadBtnGesture(view: View, onPress: () -> Unit, onRelease: () -> Unit) {
    // Accepts a down already consumed elsewhere, so sliding presses still register.
    awaitFirstDown(requireUnconsumed = false)
    HapticManager.buttonPress(view)
    onPress()
    // Release also fires on cancellation, so no direction stays held.
    waitForUpOrCancellation()
    HapticManager.buttonRelease(view)
    onRelease()
}
