package dz.techmology.mobot.core.requirements

/**
 * Data class representing permission status with metadata.
 *
 * @property permission The permission string (e.g., "android.permission.BLUETOOTH_SCAN")
 * @property isGranted Whether the permission is granted
 * @property rationale User-facing explanation of why this permission is needed
 */
data class PermissionInfo(
    val permission: String,
    val isGranted: Boolean,
    val rationale: String
)
