package dz.techmology.mobot.features.bluetooth

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.ui.geometry.Offset

internal suspend fun PressGestureScope.handleWhiteKeyPress(
    offset: Offset,
    pressNote: () -> Unit,
    releaseNote: () -> Unit,
) {
    // Release runs whether the gesture ends in a lift or a cancel, since tryAwaitRelease returns
    // in both cases, and also when the detector itself is cancelled (the key's enabled changes).
    pressNote()
    try {
        tryAwaitRelease()
    } finally {
        releaseNote()
    }
}
