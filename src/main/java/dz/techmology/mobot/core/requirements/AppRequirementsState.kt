package dz.techmology.mobot.core.requirements

import android.os.Build

/**
 * Data class representing the state of app requirements.
 *
 * This class tracks all prerequisites that must be met before
 * the user can use the app's core features:
 * - Required permissions granted
 * - Bluetooth enabled
 * - Location services enabled (if needed for Bluetooth scanning)
 */
data class AppRequirementsState(
    /**
     * True if all required permissions are granted.
     */
    val hasAllPermissions: Boolean = false,

    /**
     * True if Bluetooth is enabled on the device.
     */
    val isBluetoothEnabled: Boolean = false,

    /**
     * True if Location services are enabled.
     * Required on Android 11 and below for Bluetooth LE scanning.
     */
    val isLocationEnabled: Boolean = false,

    /**
     * True if device has Bluetooth adapter.
     */
    val hasBluetoothAdapter: Boolean = false
) {
    /**
     * Checks if location is required on this Android version.
     *
     * Android 12+ (API 31): Location NOT required for Bluetooth scanning
     * Android 11 and below: Location IS required for Bluetooth scanning
     */
    val isLocationRequired: Boolean
        get() = Build.VERSION.SDK_INT < Build.VERSION_CODES.S

    /**
     * True if all requirements are met.
     */
    val allRequirementsMet: Boolean
        get() = hasAllPermissions &&
                hasBluetoothAdapter &&
                isBluetoothEnabled &&
                (!isLocationRequired || isLocationEnabled)
}
