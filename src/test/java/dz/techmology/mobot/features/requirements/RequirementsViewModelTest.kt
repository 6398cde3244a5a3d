/*
 * Walks RequirementsViewModel through its states in priority order on a faked Android R. Missing
 * permissions come first, then Bluetooth off, then location off, then all met, and it returns to
 * Bluetooth disabled when the adapter goes off again. Permissions change through the application
 * shadow, Bluetooth through FakeMobot, and location through the location shadow plus a manual
 * broadcast. stateAfter advances the paused main looper so the view model's coroutines run. A
 * collector on Main consumes uiState as a screen would and is cancelled at the end of the test.
 */
package dz.techmology.mobot.features.requirements

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Build
import android.os.Looper
import androidx.test.ext.junit.runners.AndroidJUnit4
import dz.techmology.mobot.core.bluetooth.BluetoothStateMonitor
import dz.techmology.mobot.core.requirements.PermissionsManager
import dz.techmology.mobot.stubs.FakeMobot
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(AndroidJUnit4::class)
class RequirementsViewModelTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val sdk = Build.VERSION.SDK_INT
    /**
     * The three permissions required below Android 12, which the R override makes the relevant
     * list.
     */
    private val permissions = arrayOf(
        Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION,
    )

    // Location is only required below Android 12.
    @Before
    fun olderAndroid() = ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.R)

    @After
    fun restoreSdk() = ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)

    /** Switches location as the system does, with its broadcast (the shadow sends none). */
    private fun setLocationEnabled(enabled: Boolean) {
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLocationEnabled(enabled)
        app.sendBroadcast(Intent(LocationManager.MODE_CHANGED_ACTION))
    }

    private fun RequirementsViewModel.stateAfter(millis: Long): RequirementsState {
        // Advances the main looper's clock by millis, running the tasks due in that span, then
        // reads the current requirement state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        return uiState.value.requirementsState
    }

    @Test
    fun permissionsComeFirstThenBluetoothThenLocation() {
        // Permissions, Bluetooth and location all fail at once, and permissions are the ones
        // reported.
        shadowOf(app).denyPermissions(*permissions)
        FakeMobot.setBluetoothEnabled(false)
        setLocationEnabled(false)
        val vm = RequirementsViewModel(PermissionsManager(app), BluetoothStateMonitor(app))
        val screen = CoroutineScope(Dispatchers.Main).launch { vm.uiState.collect { } }

        assertEquals(RequirementsState.PermissionsNeeded, vm.stateAfter(500))
        // missingPermissions lists all three in the same order as the array.
        assertEquals(permissions.toList(), vm.uiState.value.missingPermissions)

        shadowOf(app).grantPermissions(*permissions) // noticed by the once-a-second recheck
        // One second of looper time lets the periodic recheck see the grant; Bluetooth is still
        // off, so it becomes the first unmet requirement.
        assertEquals(RequirementsState.BluetoothDisabled, vm.stateAfter(1_000))

        FakeMobot.setBluetoothEnabled(true)
        // With Bluetooth on and location still off, location is next; 100 ms is enough here, well
        // inside the one-second recheck.
        assertEquals(RequirementsState.LocationDisabled, vm.stateAfter(100))

        setLocationEnabled(true)
        // With location on as well, every requirement is met.
        assertEquals(RequirementsState.AllRequirementsMet, vm.stateAfter(100))

        FakeMobot.setBluetoothEnabled(false)
        // The state is recomputed in both directions and does not stay at AllRequirementsMet once
        // Bluetooth goes off again.
        assertEquals(RequirementsState.BluetoothDisabled, vm.stateAfter(100))
        // Cancelling the collector stops its coroutine on Main from outliving the test.
        screen.cancel()
    }
}
