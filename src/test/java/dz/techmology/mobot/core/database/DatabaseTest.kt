/*
 * Exercises the Room database through its two repositories on an in-memory instance, so each test
 * starts with empty tables. Saved robots are upserted by address, and an omitted deviceType keeps
 * its stored value. The priority switch leaves exactly one robot at 5 and puts it first in the
 * full list. Settings overwrite per key and fall back to the caller's default once cleared.
 */
package dz.techmology.mobot.core.database

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import dz.techmology.mobot.core.database.repository.ConnectedDevicesRepository
import dz.techmology.mobot.core.database.repository.SettingsRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class DatabaseTest {
    /**
     * JUnit builds a new instance per test, so every test gets its own in-memory database, closed
     * in close().
     */
    private val db = Room.inMemoryDatabaseBuilder(
        ApplicationProvider.getApplicationContext<Context>(), MobotDatabase::class.java
    ).build()
    private val devices = ConnectedDevicesRepository(db.connectedDevicesDao())
    private val settings = SettingsRepository(db.settingsDao())

    @After
    fun close() = db.close()

    @Test
    fun savingARobotTwiceUpdatesItAndKeepsItsTypeUnlessGiven() = runBlocking {
        devices.saveDevice("AA:01", deviceName = "Mobot-1", deviceType = 2)
        // The second save with the same address updates the existing row; single() would throw if
        // it had added one.
        devices.saveDevice("AA:01", deviceName = "Renamed")
        val saved = devices.getAllDevices().single()
        assertEquals("Renamed", saved.deviceName)
        assertEquals(2, saved.deviceType)
        // A type given explicitly does replace the stored one: 2 becomes 1.
        devices.saveDevice("AA:01", deviceType = 1)
        assertEquals(1, devices.getDeviceByAddress("AA:01")!!.deviceType)
    }

    @Test
    fun theRobotChosenLastIsTheHighestPriority() = runBlocking {
        // Both robots start at priority 1, so only setDevicePriorityTo5AndOthersTo1 decides the
        // highest.
        devices.saveDevice("AA:01", priority = 1)
        devices.saveDevice("AA:02", priority = 1)
        devices.setDevicePriorityTo5AndOthersTo1("AA:01")
        assertEquals("AA:01", devices.getHighestPriorityDevice()!!.address)
        // The second switch drops AA:01 back to 1, leaving AA:02 as the only robot at 5.
        devices.setDevicePriorityTo5AndOthersTo1("AA:02")
        assertEquals("AA:02", devices.getHighestPriorityDevice()!!.address)
        // getAllDevices lists the highest-priority robot first.
        assertEquals("AA:02", devices.getAllDevices().first().address)
    }

    @Test
    fun aSettingWrittenTwiceReadsTheSecondValueAndClearEmptiesThem() = runBlocking {
        settings.setBoolean(SettingsKeys.App.ANALOG_MODE, true)
        settings.setBoolean(SettingsKeys.App.ANALOG_MODE, false)
        settings.setInt(SettingsKeys.Bluetooth.SCAN_DURATION, 20)
        // The passed default true is ignored because a value is stored, and the second write,
        // false, won.
        assertEquals(false, settings.observeBoolean(SettingsKeys.App.ANALOG_MODE, true).first())
        assertEquals(20, settings.observeInt(SettingsKeys.Bluetooth.SCAN_DURATION, 10).first())
        // Two keys give two rows: rewriting ANALOG_MODE replaced its row rather than adding a
        // third.
        assertEquals(2, db.settingsDao().getSettingsCount())
        settings.clearAllSettings()
        // After clearing, each observer falls back to the default it was given, here true and
        // "system".
        assertEquals(true, settings.observeBoolean(SettingsKeys.App.ANALOG_MODE, true).first())
        assertEquals("system", settings.observeString(SettingsKeys.UI.THEME_MODE, "system").first())
    }
}
