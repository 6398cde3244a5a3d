/*
 * This DisposableEffect result runs when the effect leaves composition. It asks the held activity
 * for portrait orientation and shows the system bars through the held insets controller.
 */
package dz.techmology.mobot.features.gamepad

import android.app.Activity
import android.content.pm.ActivityInfo
import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

class GamepadScreenOrientationDisposable(
    private val activity: Activity,
    private val insetsController: WindowInsetsControllerCompat,
) : DisposableEffectResult {
    override fun dispose() {
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        insetsController.show(WindowInsetsCompat.Type.systemBars())
    }
}
