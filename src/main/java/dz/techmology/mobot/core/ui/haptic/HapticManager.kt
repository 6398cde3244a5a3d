/*
 * Maps each control event to one platform haptic constant and plays it on the view passed in.
 * Nothing is stored, and whether the device vibrates is left to performHapticFeedback and the
 * view's settings.
 */
package dz.techmology.mobot.core.ui.haptic

import android.view.HapticFeedbackConstants
import android.view.View

/** Haptic feedback for the gamepad's controls, through the touched view. */
object HapticManager {

    fun buttonPress(view: View) {
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
    }

    fun buttonRelease(view: View) {
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY_RELEASE)
    }

    fun mediumClick(view: View) {
        view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK)
    }

    fun lightClick(view: View) {
        view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
    }
}
