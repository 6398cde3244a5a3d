/*
 * DisposableEffect result that, on disposal, restores the light status bar appearance, which draws
 * dark icons.
 */
package dz.techmology.mobot.features.bluetooth

import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowInsetsControllerCompat

private class StatusBarAppearanceDisposable(
    private val controller: WindowInsetsControllerCompat
) : DisposableEffectResult {
    override fun dispose() {
        controller.isAppearanceLightStatusBars = true
    }
}
