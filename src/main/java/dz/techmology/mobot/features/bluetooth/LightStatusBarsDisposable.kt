/*
 * Serves as the cleanup result of a disposable effect, switching the status bars back to the light
 * appearance.
 */
package dz.techmology.mobot.features.bluetooth

import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowInsetsControllerCompat

class LightStatusBarsDisposable(private val controller: WindowInsetsControllerCompat) : DisposableEffectResult {
    override fun dispose() {
        // This runs when the effect leaves composition or restarts, and it sets true whatever the
        // value was before.
        controller.isAppearanceLightStatusBars = true
    }
}
