package dz.techmology.mobot.core.bluetooth.utils

import android.bluetooth.le.ScanRecord
import android.util.Log
import android.util.SparseArray
import java.util.Locale

/**
 * Parser for BLE scan record manufacturer-specific data.
 *
 * ## Manufacturer Data Format
 * The data is looked up under [MOBOT_COMPANY_ID] (0x0F63) unless a caller passes another id. The bytes returned
 * for that company ID are laid out as:
 *
 * - Byte 0: Device Type (0x01 = Mobot V1, 0x02 = Mobot V2)
 * - Byte 1: Firmware Version (high nibble = major, low nibble = minor, e.g. 0x21 = v2.1)
 *
 * ### Example:
 * For Mobot V1 with firmware 1.2:
 * - Device Type: 01 (Mobot V1)
 * - Firmware: 12 (v1.2)
 * - Data: 01 12
 */
object ManufacturerDataParser {

    /** Company ID under which Mobot devices advertise their manufacturer data */
    const val MOBOT_COMPANY_ID = 0x0F63

    private const val TAG = "ManufacturerDataParser"

    /**
     * Device types for Mobot products.
     */
    object DeviceType {
        const val UNKNOWN = 0x00
        const val MOBOT_V1 = 0x01
        const val MOBOT_V2 = 0x02

        /**
         * Get human-readable device type name.
         */
        fun getName(type: Int): String = when (type) {
            MOBOT_V1 -> "Mobot V1"
            MOBOT_V2 -> "Mobot V2"
            else -> "Unknown Device (0x${type.toString(16).uppercase()})"
        }
    }

    /**
     * Parsed Mobot manufacturer data.
     *
     * @property companyId The company identifier ([MOBOT_COMPANY_ID] for Mobot)
     * @property deviceType The device type identifier
     * @property firmwareVersion The firmware version (raw byte value)
     * @property rawData The complete raw manufacturer data
     */
    data class MobotManufacturerData(
        val companyId: Int,
        val deviceType: Int?,
        val firmwareVersion: Int?,
        val rawData: ByteArray
    ) {
        /**
         * Get human-readable device type name.
         */
        fun getDeviceTypeName(): String {
            return deviceType?.let { DeviceType.getName(it) } ?: "Unknown"
        }

        /**
         * Get formatted firmware version string.
         *
         * Format: "major.minor" (e.g., "1.0", "2.1")
         * - High nibble = major version
         * - Low nibble = minor version
         */
        fun getFirmwareVersionString(): String {
            return firmwareVersion?.let {
                // For a raw byte 0x21, the shift gives 2 and the mask gives 1, producing "2.1";
                // each part is limited to 0..15.
                val major = (it shr 4) and 0x0F
                val minor = it and 0x0F
                "$major.$minor"
            } ?: "Unknown"
        }

        // Compares the raw data by content rather than by array identity
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as MobotManufacturerData

            if (companyId != other.companyId) return false
            if (deviceType != other.deviceType) return false
            if (firmwareVersion != other.firmwareVersion) return false
            // rawData is compared by content, so two parses of identical bytes are equal even when
            // they come from different arrays.
            if (!rawData.contentEquals(other.rawData)) return false

            return true
        }

        override fun hashCode(): Int {
            var result = companyId
            // A null field hashes as 0, so the hash agrees with equals for every pair of instances
            // that equals treats as equal.
            result = 31 * result + (deviceType ?: 0)
            result = 31 * result + (firmwareVersion ?: 0)
            result = 31 * result + rawData.contentHashCode()
            return result
        }
    }

    /**
     * Check if scan record contains Mobot manufacturer data.
     *
     * A device is considered a valid Mobot if:
     * 1. Scan record exists
     * 2. Manufacturer-specific data exists
     * 3. Data for Mobot's company ID is present
     *
     * @param scanRecord BLE scan record to check
     * @return true if this is a valid Mobot device
     */
    fun hasValidMobotData(scanRecord: ScanRecord?, companyId: Int = MOBOT_COMPANY_ID): Boolean {
        if (scanRecord == null) return false

        val manufacturerData = scanRecord.manufacturerSpecificData ?: return false

        // Check if Mobot's company ID is present
        if (manufacturerData.size() == 0) return false

        // Only presence is checked here, so an empty payload under the company ID still counts,
        // while parse returns null for that same record.
        val data = manufacturerData.get(companyId)
        return data != null
    }

    /**
     * Parse Mobot manufacturer data from scan record.
     *
     * Extracts device type and firmware version from the raw manufacturer bytes.
     *
     * @param scanRecord BLE scan record containing manufacturer data
     * @return Parsed manufacturer data or null if invalid/not found
     */
    fun parse(scanRecord: ScanRecord?, companyId: Int = MOBOT_COMPANY_ID): MobotManufacturerData? {
        if (scanRecord == null) {
            Log.w(TAG, "Scan record is null")
            return null
        }

        val manufacturerData = scanRecord.manufacturerSpecificData
        if (manufacturerData == null || manufacturerData.size() == 0) {
            Log.w(TAG, "No manufacturer data found")
            return null
        }

        // Extract Mobot's company ID data
        val data = manufacturerData.get(companyId)
        // An empty array is rejected, so from this point on the deviceType branch below always
        // yields a value.
        if (data == null || data.isEmpty()) {
            Log.w(TAG, "No data for company ID 0x${companyId.toString(16).uppercase()}")
            return null
        }

        // Parse device type (byte 0)
        val deviceType = if (data.isNotEmpty()) {
            // Masking with 0xFF turns the signed byte into 0..255, so a first byte of 0x80 reads
            // as 128 rather than -128.
            data[0].toInt() and 0xFF
        } else null

        // Parse firmware version (byte 1)
        val firmwareVersion = if (data.size > 1) {
            // A payload of just one byte still parses, with firmwareVersion left null so the
            // version string reads "Unknown".
            data[1].toInt() and 0xFF
        } else null

        Log.d(TAG, "Parsed Mobot data: Type=${deviceType?.let { "0x${it.toString(16)}" }}, " +
                  "FW=${firmwareVersion?.let { "0x${it.toString(16)}" }}, " +
                  "Raw size=${data.size} bytes")

        // rawData holds the same array returned by the scan record, so changing either one changes
        // the other.
        return MobotManufacturerData(
            companyId = companyId,
            deviceType = deviceType,
            firmwareVersion = firmwareVersion,
            rawData = data
        )
    }

    /**
     * Validate manufacturer data structure.
     *
     * Checks:
     * 1. Data is not null and not empty
     * 2. Device type is in valid range (0-255)
     *
     * @param data Raw manufacturer-specific data bytes
     * @return true if data structure is valid
     */
    fun isValid(data: ByteArray?): Boolean {
        if (data == null) return false
        if (data.isEmpty()) return false

        // Byte 0 should be device type
        val deviceType = data[0].toInt() and 0xFF
        // After masking the value is always in 0..255, so this range check never fails; only null
        // or empty input returns false.
        if (deviceType < 0 || deviceType > 255) return false

        return true
    }

    /**
     * Format manufacturer data as hex string for logging.
     *
     * Example output: "0x01 0x12"
     *
     * @param data Raw manufacturer-specific data bytes
     * @return Formatted hex string
     */
    fun formatForLogging(data: ByteArray?): String {
        if (data == null) return "null"
        if (data.isEmpty()) return "empty"

        return data.joinToString(" ") {
            // Masking and padding give two digits per byte, so 0x05 prints as "0x05" and 0xFF as
            // "0xFF".
            val byte = it.toInt() and 0xFF
            "0x${byte.toString(16).uppercase().padStart(2, '0')}"
        }
    }

    /**
     * Get all manufacturer data entries from scan record.
     *
     * @param scanRecord BLE scan record
     * @return Map of company IDs to their data bytes
     */
    fun getAllManufacturerData(scanRecord: ScanRecord?): Map<Int, ByteArray> {
        if (scanRecord == null) return emptyMap()

        val manufacturerData = scanRecord.manufacturerSpecificData ?: return emptyMap()

        val result = mutableMapOf<Int, ByteArray>()
        // SparseArray has no map view, so entries are walked by index; when company IDs repeat,
        // the later entry replaces the earlier one.
        for (i in 0 until manufacturerData.size()) {
            val companyId = manufacturerData.keyAt(i)
            val data = manufacturerData.valueAt(i)
            result[companyId] = data
        }

        return result
    }
}
