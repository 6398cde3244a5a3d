/*
 * An empty DisposableEffect result for effects that need no cleanup on dispose.
 */
package dz.techmology.mobot.features.gamepad

import androidx.compose.runtime.DisposableEffectResult

class GamepadScreenNoOpDisposable : DisposableEffectResult {
    override fun dispose() {}
}
