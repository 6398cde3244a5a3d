package dz.techmology.mobot.core.bluetooth

import java.util.UUID

/**
 * GATT services and characteristics of the Mobot robot.
 *
 * The robot's own UUIDs share the d50c-11f0 family. Value formats:
 * - MOBOT_NAME_CHAR: UTF-8 name, NUL-padded.
 * - CONTROL_MODE_CHAR: the mode id as decimal UTF-8 text ("0".."4"); the screens show it as text.
 * - EVENT_NOTIFICATIONS_CHAR: [event type][payload] (1 mode changed, 2 connected, 0x22 changing,
 *   0x23 changing with restart, 0xFF error).
 * - SEQUENCE_UPLOAD_CHAR: [loop 0|1][step count][action id, duration in 500 ms]...
 * - SEQUENCE_CONTROL_CHAR: [1] start, [0] stop.
 * - PIANO_INPUT_CHAR: the 12-bit pressed-note mask, little-endian in 2 bytes.
 */
object BleUuids {
    /**
     * Standard descriptor that is written to turn on notifications for a characteristic.
     */
    val CLIENT_CHARACTERISTIC_CONFIG: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

    // Device Information Service
    val DEVICE_INFO_SERVICE: UUID = UUID.fromString("0000180A-0000-1000-8000-00805F9B34FB")

    // Configuration
    val MOBOT_CONFIG_SERVICE: UUID = UUID.fromString("74663f30-d50c-11f0-947d-9fa03434533e")
    val MOBOT_NAME_CHAR: UUID = UUID.fromString("7d2c8e14-d50c-11f0-a29b-770cce794b36")

    // Control
    val MOBOT_CONTROL_SERVICE: UUID = UUID.fromString("65f9d146-d50c-11f0-8ded-1fe6a9688a75")
    /**
     * Written as text: mode 3 is sent as the character "3", not as the byte 3.
     */
    val CONTROL_MODE_CHAR: UUID = UUID.fromString("6fa95ae0-d50c-11f0-9610-fbdb652f0ce2")
    /**
     * Example: loop on with steps (2, 4) and (5, 1) is [1, 2, 2, 4, 5, 1]; 4 units run for 2 s.
     */
    val SEQUENCE_UPLOAD_CHAR: UUID = UUID.fromString("6b7e3f40-d50c-11f0-8aa6-6792ba9e3ea1")
    val SEQUENCE_CONTROL_CHAR: UUID = UUID.fromString("6c8f4051-d50c-11f0-8aa6-6792ba9e3ea1")
    /**
     * Example: C and E pressed set bits 0 and 4, so the mask is 0x011, sent as [0x11, 0x00].
     */
    val PIANO_INPUT_CHAR: UUID = UUID.fromString("6d905162-d50c-11f0-8aa6-6792ba9e3ea1")

    // Management (telemetry)
    val MOBOT_TELEMETRY_SERVICE: UUID = UUID.fromString("a3a4a660-d50c-11f0-995f-93d5b29d76d4")
    val BATTERY_LEVEL_CHAR: UUID = UUID.fromString("af797b50-d50c-11f0-91aa-e7c0fe4acc23")

    // Event notifications
    val MOBOT_NOTIFICATION_SERVICE: UUID = UUID.fromString("8e3a1c52-d50c-11f0-b6a1-3f0e5c2d7a91")
    val EVENT_NOTIFICATIONS_CHAR: UUID = UUID.fromString("8f4b2d63-d50c-11f0-b6a1-3f0e5c2d7a91")
}
