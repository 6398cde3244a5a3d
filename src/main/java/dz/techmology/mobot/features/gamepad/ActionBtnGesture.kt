package dz.techmology.mobot.features.gamepad

import android.view.View
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import dz.techmology.mobot.core.ui.haptic.HapticManager

/**
 * Detects a single press/release on an action button and fires both the touch
 * [HapticManager.buttonPress] + [HapticManager.buttonRelease] pair and the press/release callbacks.
 */
suspend fun AwaitPointerEventScope.actionBtnGesture(view: View, onPress: () -> Unit, onRelease: () -> Unit) {
    // requireUnconsumed = false still reacts when a parent or sibling already consumed the down,
    // so the press always fires.
    awaitFirstDown(requireUnconsumed = false)
    HapticManager.buttonPress(view)
    onPress()
    // Returns on lift or cancellation alike, so onRelease always runs after onPress and a press is
    // never left stuck.
    waitForUpOrCancellation()
    HapticManager.buttonRelease(view)
    onRelease()
}
