/*
 * Checks AppRequirementsState's allRequirementsMet rule and PermissionsManager's permission list
 * at two SDK levels. At the runner's level, adapter, Bluetooth on and permissions are enough; at
 * Android R, location must also be on and the legacy Bluetooth permissions plus fine location are
 * required. SDK_INT is faked through reflection and restored in finally, so a failing assertion
 * cannot leave later tests on the wrong level.
 */
package dz.techmology.mobot.core.requirements

import android.Manifest
import android.os.Build
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.util.ReflectionHelpers

@RunWith(AndroidJUnit4::class)
class RequirementsRulesTest {

    @Test
    fun allRequirementsMetNeedsAdapterBluetoothAndPermissions() {
        // The single false is isLocationEnabled, as the copy that flips it further down shows, so
        // at this SDK level location being off does not block the rule.
        val met = AppRequirementsState(true, true, false, true)
        assertTrue(met.allRequirementsMet)
        assertFalse(met.copy(hasBluetoothAdapter = false).allRequirementsMet)
        assertFalse(met.copy(isBluetoothEnabled = false).allRequirementsMet)
        assertFalse(met.copy(hasAllPermissions = false).allRequirementsMet)
    }

    @Test
    fun permissionListFollowsTheSdkLevel() {
        val manager = PermissionsManager(ApplicationProvider.getApplicationContext())
        // At the runner's SDK level the list holds the scan and connect permissions plus
        // notifications, in this order.
        assertEquals(
            listOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.POST_NOTIFICATIONS),
            manager.getAllRequiredPermissions()
        )
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is changed before the list is read and before the state below is built, so both
        // see Android R.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.R)
        try {
            assertEquals(
                listOf(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION),
                manager.getAllRequiredPermissions()
            )
            val noLocation = AppRequirementsState(true, true, false, true)
            assertFalse(noLocation.allRequirementsMet)
            // At R the same state passes only once location is on.
            assertTrue(noLocation.copy(isLocationEnabled = true).allRequirementsMet)
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }
}
