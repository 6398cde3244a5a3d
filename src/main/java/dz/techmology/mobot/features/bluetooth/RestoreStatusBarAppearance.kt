package dz.techmology.mobot.features.bluetooth

import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowInsetsControllerCompat

// Switches the status bar back to light appearance when the effect is disposed.
private class RestoreStatusBarAppearance(private val controller: WindowInsetsControllerCompat) : DisposableEffectResult {
    override fun dispose() {
        // Always sets light appearance, whatever the status bar was before the effect began.
        controller.isAppearanceLightStatusBars = true
    }
}
