/*
 * Checks that CompanionDeviceHelper refuses to start an association before its activity-result
 * launcher is registered. Once the launcher is registered, it turns the system's pending callback
 * and the picker's result into a Success carrying the chosen device. The test plays the system by
 * hand through Robolectric's CompanionDeviceManager shadow: it fires the recorded association
 * callback with a throwaway IntentSender, then dispatches an OK result through the activity's
 * result registry. The order is fixed: register the launcher, resume, start, fire the callback,
 * then dispatch. The request code only exists after the helper has launched the picker.
 */
package dz.techmology.mobot.core.bluetooth

import android.app.Activity
import android.app.Application
import android.app.PendingIntent
import android.companion.CompanionDeviceManager
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.test.ext.junit.runners.AndroidJUnit4
import dz.techmology.mobot.stubs.FakeMobot
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** CompanionDeviceHelper's association flow, with Robolectric's CompanionDeviceManager shadow as the system. */
@RunWith(AndroidJUnit4::class)
class CompanionDeviceHelperTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * One helper serves both startAssociation calls, so its associationResult carries from the
     * refused attempt into the successful one.
     */
    private val helper = CompanionDeviceHelper(app)

    @Test
    fun associationWithTheRobotReportsItsDeviceOnceTheLauncherIsRegistered() {
        val robot = FakeMobot("AA:BB:CC:DD:EE:03").install()
        val controller = Robolectric.buildActivity(ComponentActivity::class.java).create()
        val activity = controller.get()
        helper.startAssociation(activity)
        // Without a registered launcher the helper publishes this Error instead of asking the
        // system; the message text is part of the assertion.
        assertEquals(AssociationResult.Error("App not properly initialized. Please restart the app."), helper.associationResult.value)

        // The launcher is registered while the activity is only created; the activity is then
        // started and resumed so that a launched request can have its result delivered.
        helper.registerActivityLauncher(activity)
        controller.start().resume()
        helper.startAssociation(activity)
        // The system asks to show its picker; the user picks the robot.
        val picker = PendingIntent.getActivity(app, 0, Intent(), PendingIntent.FLAG_IMMUTABLE).intentSender
        // lastAssociationCallback is the callback the helper passed to associate;
        // onAssociationPending hands it the IntentSender for the system picker.
        shadowOf(app.getSystemService(CompanionDeviceManager::class.java)).lastAssociationCallback.onAssociationPending(picker)
        val device = app.getSystemService(android.bluetooth.BluetoothManager::class.java)!!.adapter.getRemoteDevice(robot.address)
        // Using the request code the shadow recorded routes the result to the helper's launcher in
        // the registry.
        activity.activityResultRegistry.dispatchResult(
            shadowOf(activity).lastIntentSenderRequest.requestCode, Activity.RESULT_OK,
            Intent().putExtra(CompanionDeviceManager.EXTRA_DEVICE, device),
        )
        // BluetoothDevice equality compares addresses, so the device resolved from the robot's
        // address matches the one the helper reports.
        assertEquals(AssociationResult.Success(device), helper.associationResult.value)
    }
}
