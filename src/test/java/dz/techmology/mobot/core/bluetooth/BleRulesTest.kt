package dz.techmology.mobot.core.bluetooth

import android.bluetooth.le.ScanRecord
import androidx.test.ext.junit.runners.AndroidJUnit4
import dz.techmology.mobot.core.bluetooth.utils.DeviceColorUtils
import dz.techmology.mobot.core.bluetooth.utils.ManufacturerDataParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class BleRulesTest {
    /** An advertisement with manufacturer data under companyId (sent little-endian). */
    private fun record(companyId: Int, vararg data: Int): ScanRecord = ScanRecord.parseFromBytes(
        byteArrayOf((3 + data.size).toByte(), 0xFF.toByte(), companyId.toByte(), (companyId shr 8).toByte()) +
            data.map { it.toByte() }.toByteArray()
    )

    @Test
    fun manufacturerDataIsReadUnderTheMobotCompanyId() {
        // The record bytes are 05 FF 63 0F 01 12. The length 5 counts the 0xFF type byte, the two
        // company-id bytes (low byte first) and the two data bytes.
        val mobot = record(0x0F63, 0x01, 0x12)
        assertTrue(ManufacturerDataParser.hasValidMobotData(mobot))
        // The first data byte is the device type. The second, 0x12, reads back as "1.2", one
        // nibble per part.
        val parsed = ManufacturerDataParser.parse(mobot)!!
        assertEquals(1, parsed.deviceType)
        assertEquals("1.2", parsed.getFirmwareVersionString())

        // The same id with its bytes swapped is another company, so the data counts as absent
        // rather than misread.
        val swapped = record(0x630F, 0x01, 0x12)
        assertFalse(ManufacturerDataParser.hasValidMobotData(swapped))
        assertNull(ManufacturerDataParser.parse(swapped))

        // A single data byte still gives a type, and the firmware version stays null instead of
        // failing.
        val typeOnly = ManufacturerDataParser.parse(record(0x1234, 0x02), 0x1234)!!
        assertEquals(2, typeOnly.deviceType)
        assertNull(typeOnly.firmwareVersion)
    }

    @Test
    fun deviceColourComesFromTheAddressTail() {
        assertEquals("#5149F2", DeviceColorUtils.getColorForAddress("AA:BB:CC:DD:EE:FF")) // 0xEEFF % 5 = 3
        assertEquals("#E83C35", DeviceColorUtils.getColorForAddress("11:22:33:44:55:66")) // 0x5566 % 5 = 2
        // An address with no hex tail still gets a colour and does not throw.
        assertEquals("#3EB073", DeviceColorUtils.getColorForAddress("no-mac"))
    }
}
