/*
 * A DisposableEffect result whose dispose does nothing, for effects needing no cleanup.
 */
package dz.techmology.mobot.features.bluetooth

import androidx.compose.runtime.DisposableEffectResult

private class NoOpDisposableEffectResult : DisposableEffectResult {
    override fun dispose() {}
}
