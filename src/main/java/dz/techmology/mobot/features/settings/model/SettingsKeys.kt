/*
 * Defines preference key strings grouped by area, each built from its group's prefix, a dot and a
 * setting name.
 */
package dz.techmology.mobot.features.settings.model

object SettingsKeys {
    object Bluetooth {
        /**
         * PREFIX is private, so callers see only full keys; each key is a compile-time constant,
         * e.g. AUTO_CONNECT is "bluetooth.auto_connect".
         */
        private const val PREFIX = "bluetooth"
        const val AUTO_CONNECT = "$PREFIX.auto_connect"
        const val SCAN_DURATION = "$PREFIX.scan_duration"
        const val LAST_CONNECTED_DEVICE = "$PREFIX.last_connected_device"
        const val RECONNECT_ATTEMPTS = "$PREFIX.reconnect_attempts"
    }

    object UI {
        private const val PREFIX = "ui"
        const val THEME_MODE = "$PREFIX.theme_mode"
        const val LANGUAGE = "$PREFIX.language"
        const val SHOW_TUTORIAL = "$PREFIX.show_tutorial"
    }

    object Notifications {
        private const val PREFIX = "notifications"
        const val ENABLED = "$PREFIX.enabled"
        const val CONNECTION_ALERTS = "$PREFIX.connection_alerts"
        const val BATTERY_WARNINGS = "$PREFIX.battery_warnings"
    }

    object App {
        private const val PREFIX = "app"
        const val FIRST_LAUNCH = "$PREFIX.first_launch"
        const val VERSION_CODE = "$PREFIX.version_code"
        const val ANALYTICS_ENABLED = "$PREFIX.analytics_enabled"
        /**
         * The "app" prefix keeps this key distinct from Bluetooth.AUTO_CONNECT, so the two are
         * stored as separate settings.
         */
        const val GLOBAL_AUTO_CONNECT = "$PREFIX.global_auto_connect"
    }
}
