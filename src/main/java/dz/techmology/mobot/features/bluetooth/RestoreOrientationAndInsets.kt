/*
 * Cleanup for a DisposableEffect that, on dispose, puts the activity back into portrait and shows
 * the system bars again.
 */
package dz.techmology.mobot.features.bluetooth

import android.app.Activity
import android.content.pm.ActivityInfo

import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

private class RestoreOrientationAndInsets(
    private val activity: Activity,
    private val insetsController: WindowInsetsControllerCompat,
) : DisposableEffectResult {
    override fun dispose() {
        // Portrait is set every time, rather than the orientation the activity had before the
        // effect.
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        insetsController.show(WindowInsetsCompat.Type.systemBars())
    }
}
