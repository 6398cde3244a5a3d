package dz.techmology.mobot.features.gamepad

import android.view.View
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import dz.techmology.mobot.core.ui.haptic.HapticManager

/**
 * Handles a beeper button tap.
 * Fires HapticManager.buttonPress then onBeeperPress immediately on touch-down.
 * Fires HapticManager.buttonRelease then onBeeperRelease on touch-up or cancellation.
 *
 * Must be called from within an AwaitPointerEventScope (e.g. inside pointerInput).
 * Suspends until the pointer is lifted or cancelled.
 */
suspend fun AwaitPointerEventScope.handleBeeperTap(
    view: View,
    onBeeperPress: () -> Unit,
    onBeeperRelease: () -> Unit
) {
    // requireUnconsumed = false so the press still registers when another modifier has already
    // consumed the down event.
    awaitFirstDown(requireUnconsumed = false)
    HapticManager.buttonPress(view)
    onBeeperPress()
    // Returns null on cancellation too, so release always fires and the beeper cannot stay on.
    waitForUpOrCancellation()
    HapticManager.buttonRelease(view)
    onBeeperRelease()
}
