/*
 * Defines the string keys for stored settings, grouped by area; each key joins its group's prefix
 * and a name with a dot, such as "bluetooth.auto_connect", so keys stay distinct across groups.
 */
package dz.techmology.mobot.core.database

object SettingsKeys {

    // Bluetooth Settings
    object Bluetooth {
        /**
         * PREFIX is private, but as a compile-time constant it is folded into each public key
         * string.
         */
        private const val PREFIX = "bluetooth"

        const val AUTO_CONNECT = "$PREFIX.auto_connect"
        const val SCAN_DURATION = "$PREFIX.scan_duration"
        const val RECONNECT_ATTEMPTS = "$PREFIX.reconnect_attempts"
        const val LAST_CONNECTED_DEVICE = "$PREFIX.last_connected_device"
    }

    // UI Settings
    object UI {
        private const val PREFIX = "ui"

        const val THEME_MODE = "$PREFIX.theme_mode"
        const val LANGUAGE = "$PREFIX.language"
        const val SHOW_TUTORIAL = "$PREFIX.show_tutorial"
    }

    // App Settings
    object App {
        private const val PREFIX = "app"

        const val ANALOG_MODE = "$PREFIX.analog_mode"
        const val FIRST_LAUNCH = "$PREFIX.first_launch"
        const val VERSION_CODE = "$PREFIX.version_code"
        /**
         * This key is "app.global_auto_connect", separate from Bluetooth.AUTO_CONNECT, which is
         * "bluetooth.auto_connect".
         */
        const val GLOBAL_AUTO_CONNECT = "$PREFIX.global_auto_connect"
        const val ANALYTICS_ENABLED = "$PREFIX.analytics_enabled"
    }

    // Notification Settings
    object Notifications {
        private const val PREFIX = "notifications"

        const val ENABLED = "$PREFIX.enabled"
        const val BATTERY_WARNINGS = "$PREFIX.battery_warnings"
        const val CONNECTION_ALERTS = "$PREFIX.connection_alerts"
    }
}
