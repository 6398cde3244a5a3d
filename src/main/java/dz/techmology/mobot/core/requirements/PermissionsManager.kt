package dz.techmology.mobot.core.requirements

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Manager for handling runtime permissions required by the Mobot app.
 *
 * This manager provides:
 * - SDK-aware permission selection (different permissions for Android 12+)
 * - Granular permission status checking
 * - User-facing rationale strings for each permission
 *
 * Usage:
 * ```kotlin
 * val permissionsManager = PermissionsManager(context)
 * val missing = permissionsManager.getMissingPermissions()
 * if (missing.isNotEmpty()) {
 *     // Request permissions
 * }
 * ```
 */
@Singleton
class PermissionsManager @Inject constructor(
    @ApplicationContext private val context: Context
) {

    /**
     * Returns the list of Bluetooth permissions required based on the Android version.
     *
     * Android 12+ (API 31): Requires BLUETOOTH_SCAN and BLUETOOTH_CONNECT
     * Android 11 and below: Requires BLUETOOTH, BLUETOOTH_ADMIN, and ACCESS_FINE_LOCATION
     */
    fun getRequiredBluetoothPermissions(): List<String> {
        // Must stay in step with needsLocationPermission and
        // AppRequirementsState.isLocationRequired: all three split at API 31, and the location
        // permission appears only in the pre-31 list.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            listOf(
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT
            )
        } else {
            listOf(
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        }
    }

    /**
     * Returns the notification permission required for Android 13+.
     * Null for Android 12 and below.
     */
    fun getRequiredNotificationPermission(): String? {
        // Null below API 33 means nothing to request; callers treat that as already granted rather
        // than missing.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Manifest.permission.POST_NOTIFICATIONS
        } else {
            null
        }
    }

    /**
     * Returns all permissions required by the app.
     * Includes Bluetooth permissions and notification permission (if applicable).
     */
    fun getAllRequiredPermissions(): List<String> {
        // Order is Bluetooth first, then notifications, so request dialogs and status lists show
        // Bluetooth permissions first. Each entry appears once per SDK branch, so no duplicates
        // reach the request.
        val permissions = mutableListOf<String>()
        permissions.addAll(getRequiredBluetoothPermissions())
        getRequiredNotificationPermission()?.let { permissions.add(it) }
        return permissions
    }

    /**
     * Checks if a specific permission is granted.
     *
     * @param permission The permission to check (e.g., Manifest.permission.BLUETOOTH_SCAN)
     * @return True if the permission is granted, false otherwise
     */
    fun isPermissionGranted(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(context, permission) ==
                PackageManager.PERMISSION_GRANTED
    }

    /**
     * Checks if all Bluetooth permissions are granted.
     */
    fun hasAllBluetoothPermissions(): Boolean {
        // all on the list is true for an empty list, but each SDK branch always returns at least
        // two entries.
        return getRequiredBluetoothPermissions().all { isPermissionGranted(it) }
    }

    /**
     * Checks if notification permission is granted (or not required).
     */
    fun hasNotificationPermission(): Boolean {
        // Below API 33 there is no permission to grant, so this reports true.
        val permission = getRequiredNotificationPermission() ?: return true
        return isPermissionGranted(permission)
    }

    /**
     * Checks if all required permissions are granted.
     */
    fun hasAllRequiredPermissions(): Boolean {
        return getAllRequiredPermissions().all { isPermissionGranted(it) }
    }

    /**
     * Returns the list of permissions that are not yet granted.
     * Useful for determining which permissions to request.
     */
    fun getMissingPermissions(): List<String> {
        // An empty result means every required permission is granted and no request is needed.
        return getAllRequiredPermissions().filter { !isPermissionGranted(it) }
    }

    /**
     * Returns status information for all required permissions.
     * Includes current grant status and user-facing rationale.
     */
    fun getAllPermissionsStatus(): List<PermissionInfo> {
        // Rechecks each permission at call time; the returned list is a snapshot and goes stale if
        // the user changes grants later.
        return getAllRequiredPermissions().map { permission ->
            PermissionInfo(
                permission = permission,
                isGranted = isPermissionGranted(permission),
                rationale = getPermissionRationale(permission)
            )
        }
    }

    /**
     * Returns a user-facing explanation for why a permission is needed.
     *
     * @param permission The permission to get rationale for
     * @return Human-readable explanation
     */
    fun getPermissionRationale(permission: String): String {
        // Any permission not listed falls back to a generic sentence instead of failing.
        return when (permission) {
            Manifest.permission.BLUETOOTH_SCAN ->
                "Required to discover nearby Mobot devices"
            Manifest.permission.BLUETOOTH_CONNECT ->
                "Required to connect to Mobot devices"
            Manifest.permission.BLUETOOTH ->
                "Required to use Bluetooth features"
            Manifest.permission.BLUETOOTH_ADMIN ->
                "Required to discover Bluetooth devices"
            Manifest.permission.ACCESS_FINE_LOCATION ->
                "Required for Bluetooth scanning on Android 11 and below"
            Manifest.permission.POST_NOTIFICATIONS ->
                "Required to show connection status notifications"
            else -> "Required for app functionality"
        }
    }

    /**
     * Returns a user-friendly display name for a permission.
     *
     * @param permission The permission to get display name for
     * @return Simplified permission name (e.g., "Bluetooth", "Location")
     */
    fun getPermissionDisplayName(permission: String): String {
        return when (permission) {
            Manifest.permission.BLUETOOTH_SCAN -> "Nearby Devices"
            Manifest.permission.BLUETOOTH_CONNECT -> "Connect to Devices"
            Manifest.permission.BLUETOOTH -> "Bluetooth"
            Manifest.permission.BLUETOOTH_ADMIN -> "Bluetooth Admin"
            Manifest.permission.ACCESS_FINE_LOCATION -> "Location"
            Manifest.permission.POST_NOTIFICATIONS -> "Notifications"
            else -> permission.substringAfterLast(".")
        }
    }

    /**
     * Checks if this is Android 11 or lower, where location is required for Bluetooth.
     */
    fun needsLocationPermission(): Boolean {
        // Same API 31 cutoff as getRequiredBluetoothPermissions, which adds ACCESS_FINE_LOCATION
        // only below it; changing one without the other makes them disagree.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S
    }
}
