/*
 * Marks a note as pressed when the touch starts and releases it once the touch ends.
 */
package dz.techmology.mobot.features.bluetooth

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.ui.geometry.Offset

internal suspend fun PressGestureScope.handleBlackKeyPress(
    offset: Offset,
    pressNote: () -> Unit,
    releaseNote: () -> Unit,
) {
    pressNote()
    try {
        tryAwaitRelease()
    } finally {
        // Because this is in finally, the release also runs if the gesture coroutine is cancelled.
        releaseNote()
    }
}
