package dz.techmology.mobot.features.bluetooth.model

/**
 * DeviceEvent represents event notifications sent from the mobot device.
 * Event format: [1byte event type][variable length payload]
 *
 * Examples:
 * - Mode changed: [0x01][0x02] -> new mode is 2
 * - Error: [0xFF][error_code bytes]
 */
data class DeviceEvent(
    val eventType: Int,
    val payload: ByteArray
) {
    companion object {
        /**
         * Event type constants
         */
        const val EVENT_MODE_CHANGED = 0x01
        const val EVENT_ERROR = 0xFF
        const val EVENT_CHANGING_WITHOUT_RESTART = 0x22  // Changing, no restart needed
        const val EVENT_CHANGING_WITH_RESTART = 0x23     // Changing, restart required

        /**
         * Parse event from byte array.
         * First byte is event type, remaining bytes are payload.
         */
        fun fromByteArray(data: ByteArray): DeviceEvent? {
            // Empty input returns null because there is no type byte to read.
            if (data.isEmpty()) return null

            // Masking with 0xFF gives the type as 0..255, so a first byte of 0xFF matches
            // EVENT_ERROR (255) instead of -1.
            val eventType = data[0].toInt() and 0xFF
            // A one-byte message yields an empty payload, never an exception.
            val payload = data.copyOfRange(1, data.size)

            return DeviceEvent(eventType, payload)
        }
    }

    /**
     * Get payload as string
     */
    fun getPayloadAsString(): String {
        return payload.decodeToString()
    }

    /**
     * Get payload as integer
     */
    fun getPayloadAsInt(): Int? {
        // A first byte of 0xFF returns -1 here, unlike eventType, which is unsigned.
        return if (payload.isEmpty()) {
            null
        } else {
            // Return the first byte as signed integer
            payload[0].toInt()
        }
    }

    /**
     * ByteArray compares by identity, so equality and hashing must use content to let equal events
     * match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DeviceEvent

        if (eventType != other.eventType) return false
        if (!payload.contentEquals(other.payload)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = eventType
        result = 31 * result + payload.contentHashCode()
        return result
    }
}
