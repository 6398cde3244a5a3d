package dz.techmology.mobot.core.bluetooth

import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.test.ext.junit.runners.AndroidJUnit4
import dz.techmology.mobot.stubs.FakeMobot
import java.util.Collections
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** BluetoothManager against the stand-in robot, through Robolectric's Bluetooth shadows. */
@RunWith(AndroidJUnit4::class)
class BluetoothManagerTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds a new instance for each test, so every test gets a fresh manager, closed in
     * closeLink.
     */
    private val manager = BluetoothManager(app)

    @After
    fun closeLink() = manager.close()

    private fun remoteDevice(address: String) =
        (app.getSystemService(Context.BLUETOOTH_SERVICE) as android.bluetooth.BluetoothManager).adapter.getRemoteDevice(address)

    /**
     * Each call takes the next queued start until none is left, so one call also clears starts
     * made earlier.
     */
    private fun startedServices(): List<Intent> = generateSequence { shadowOf(app).nextStartedService }.toList()

    /**
     * Polls every 10 ms and throws TimeoutCancellationException after 5 s.
     */
    private suspend fun waitUntil(condition: () -> Boolean) = withTimeout(5_000) { while (!condition()) delay(10) }

    /** Connects as a screen does and waits until the link is ready; returns the flow's states. */
    private fun connectTo(robot: FakeMobot): List<ConnectionState> = runBlocking {
        val states = Collections.synchronizedList(mutableListOf<ConnectionState>())
        // UNDISPATCHED subscribes before connect is called, so a ready signal sent at once still
        // reaches this wait.
        val ready = async(start = CoroutineStart.UNDISPATCHED) { manager.onConnectionReady.first() }
        val collector = launch(Dispatchers.IO) { manager.connect(remoteDevice(robot.address)).collect { states += it } }
        assertEquals(robot.address, withTimeout(10_000) { ready.await() })
        // Cancelling the collector leaves the link up: the manager still reports Connected
        // afterwards.
        collector.cancel()
        // Copied so the caller holds a snapshot, not the synchronized list the cancelled collector
        // wrote to.
        states.toList()
    }

    @Test
    fun scanFindsTheRobotWithItsTypeStopsOnRequestAndNeedsBluetooth() = runBlocking<Unit> {
        val robot = FakeMobot("AA:BB:CC:DD:EE:02", deviceType = 2, firmwareVersion = 0x21).install()

        val found = withTimeout(5_000) {
            manager.scanForDevices(silent = false, manufacturerId = 0x0F63)
                .onEach { manager.stopScanning() } // the flow ends after this first result
                .toList()
        }
        val device = (found.single() as ScanResult.DeviceFound).device
        assertEquals(robot.address, device.address)
        assertEquals(robot.name, device.name)
        assertEquals(2, device.deviceType)
        assertEquals(0x21, device.firmwareVersion)

        // With Bluetooth off, starting a scan throws. runBlocking is needed because assertThrows
        // takes a plain lambda.
        FakeMobot.setBluetoothEnabled(false)
        assertThrows(IllegalStateException::class.java) { runBlocking { manager.scanForDevices().first() } }
    }

    @Test
    fun connectReachesConnectedWithNotificationsOnAndUserDisconnectDropsIt() {
        // Drains the start made at application launch, so the single() checks below see only this
        // test's starts.
        startedServices() // MobotApplication's own start of AutoConnectService
        val robot = FakeMobot("AA:BB:CC:DD:EE:01").install()

        val states = connectTo(robot)
        assertEquals(listOf(ConnectionState.Connecting, ConnectionState.Connected(robot.name)), states)
        assertEquals(ConnectionState.Connected(robot.name), manager.connectionState.value)
        assertEquals(robot.address, manager.getConnectedDevice()?.address)
        assertTrue(robot.isConnected && robot.notificationsEnabled)
        // Connecting starts exactly one service, BleConnectionService.
        assertEquals(BleConnectionService::class.java.name, startedServices().single().component?.className)

        // A user disconnect both drops the link and tells AutoConnectService, so it does not
        // connect again.
        BluetoothConnectionManager(app, manager).userDisconnect()
        assertEquals(ConnectionState.Disconnected, manager.connectionState.value)
        assertNull(manager.getConnectedDevice())
        assertFalse(robot.isConnected)
        assertEquals(AutoConnectService.ACTION_USER_DISCONNECT, startedServices().single().action)
    }

    @Test
    fun writesReachTheRobotAndReadsReturnItsValues() = runBlocking<Unit> {
        val robot = FakeMobot("AA:BB:CC:DD:EE:03").install()
        connectTo(robot)

        assertTrue(manager.writeCharacteristic(BleUuids.MOBOT_CONFIG_SERVICE, BleUuids.MOBOT_NAME_CHAR, "Rover".toByteArray()))
        assertEquals("Rover", robot.name)
        val nameBytes = manager.readCharacteristic(BleUuids.MOBOT_CONFIG_SERVICE, BleUuids.MOBOT_NAME_CHAR)
        // The name comes back NUL-padded, so the padding is stripped before comparing.
        assertEquals("Rover", String(nameBytes).replace("\u0000", ""))
        robot.batteryLevel = 42
        assertArrayEquals(byteArrayOf(42), manager.readCharacteristic(BleUuids.MOBOT_TELEMETRY_SERVICE, BleUuids.BATTERY_LEVEL_CHAR))

        // Each pair is an action id and its duration.
        assertTrue(manager.uploadActionSequence(loop = true, actions = listOf(0x01 to 2, 0x10 to 4)))
        assertTrue(manager.controlActionSequence(start = true))
        // 0x801 sets bits 0 and 11.
        assertTrue(manager.sendPianoInput(0x801))
        assertEquals(listOf(0x01 to 2, 0x10 to 4), robot.sequence)
        assertTrue(robot.sequenceLoop && robot.sequenceRunning)
        assertEquals(0x801, robot.pianoMask)
    }

    @Test
    fun setControlModeBringsTheRobotsEventsBack() = runBlocking<Unit> {
        val robot = FakeMobot("AA:BB:CC:DD:EE:04", deviceType = 1).install()
        connectTo(robot)
        val events = Collections.synchronizedList(mutableListOf<List<Int>>())
        val listener = launch(Dispatchers.IO, start = CoroutineStart.UNDISPATCHED) {
            manager.characteristicData.collect { bytes -> events += bytes.map { it.toInt() and 0xFF } }
        }

        assertTrue(manager.setControlMode(2).isSuccess)
        waitUntil { events.size >= 2 }
        // Each event is two unsigned bytes. For mode 2 the robot sends 0x22 ("changing") first,
        // then 0x01 ("changed").
        assertEquals(listOf(listOf(0x22, 2), listOf(0x01, 2)), events.toList())
        assertEquals(2, manager.readControlMode().getOrThrow())

        // An out-of-range mode gets a 0xFF event, and the robot keeps mode 2.
        manager.setControlMode(7) // V1 has modes 0..4
        waitUntil { events.size >= 3 }
        assertEquals(listOf(0xFF, 1), events[2])
        assertEquals(2, robot.controlMode)
        listener.cancel()
    }

    @Test
    fun status133IsRetriedWithinItsBoundAndANewerCallWins() = runBlocking<Unit> {
        val robot = FakeMobot("AA:BB:CC:DD:EE:05").install()
        // The first attempt is refused with status 133, the second is accepted.
        robot.refuseConnections(1)
        val states = connectTo(robot)
        // One refused attempt plus one retry that succeeded.
        assertEquals(2, robot.connectionAttempts)
        // No Error while retrying: AutoConnectService would count it as a failed try and connect again.
        assertFalse(states.any { it is ConnectionState.Error })

        // Starts this part from a closed link, with every attempt refused.
        manager.close()
        robot.refuseConnections(100)
        val device = remoteDevice(robot.address)
        withTimeout(10_000) { manager.connect(device).first { it is ConnectionState.Error } }
        // Waits long enough that a retry beyond the bound would show in the count.
        delay(1_500)
        assertEquals(2 + 3, robot.connectionAttempts) // one try and two retries, then no more

        // The sixth attempt is refused and its retry is left pending when close() is called.
        val collector = launch(Dispatchers.IO) { manager.connect(device).collect { } }
        waitUntil { robot.connectionAttempts == 6 }
        delay(200) // refused; its retry is pending
        manager.close()
        delay(1_500)
        // close() cancelled the pending retry, so no seventh attempt is made.
        assertEquals(6, robot.connectionAttempts)
        collector.cancel()
    }
}
