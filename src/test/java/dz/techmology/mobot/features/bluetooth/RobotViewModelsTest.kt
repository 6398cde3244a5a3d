/*
 * Drives the gamepad, piano, sequence, mode-setup and device-details view models over a real
 * BluetoothManager linked to a FakeMobot, with saved robots in an in-memory Room database. Each
 * test installs a robot with its own address, links it through connect(), builds the view model,
 * then alternates view-model calls with until() waits. Assertions cover both the bytes the robot
 * received and the state it or the view model ended in. Because viewModelScope runs on
 * Robolectric's paused main looper, until() must keep that looper moving or no view-model work
 * happens. tearDown closes the manager and the database after every test.
 */
package dz.techmology.mobot.features.bluetooth

import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.lifecycle.SavedStateHandle
import androidx.room.Room
import androidx.test.ext.junit.runners.AndroidJUnit4
import dz.techmology.mobot.core.bluetooth.BleUuids
import dz.techmology.mobot.core.bluetooth.BluetoothConnectionManager
import dz.techmology.mobot.core.bluetooth.BluetoothManager
import dz.techmology.mobot.core.bluetooth.ConnectionState
import dz.techmology.mobot.core.database.MobotDatabase
import dz.techmology.mobot.core.database.repository.ConnectedDevicesRepository
import dz.techmology.mobot.core.database.repository.SettingsRepository
import dz.techmology.mobot.features.bluetooth.model.ModeSetupState
import dz.techmology.mobot.features.gamepad.GamepadViewModel
import dz.techmology.mobot.stubs.FakeMobot
import java.time.Duration
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The screens' view models on the real BluetoothManager and Room, against the stand-in robot. */
@RunWith(AndroidJUnit4::class)
class RobotViewModelsTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val manager = BluetoothManager(app)
    private val db = Room.inMemoryDatabaseBuilder(app, MobotDatabase::class.java).build()
    private val devices = ConnectedDevicesRepository(db.connectedDevicesDao())

    @After
    fun tearDown() {
        manager.close()
        db.close()
    }

    /** Connects the manager to the robot as a screen does and waits until the link is ready. */
    private fun connect(robot: FakeMobot) = runBlocking {
        val device = (app.getSystemService(Context.BLUETOOTH_SERVICE) as android.bluetooth.BluetoothManager)
            .adapter.getRemoteDevice(robot.address)
        // Starting undispatched subscribes to onConnectionReady before connect is launched, so a
        // readiness signal emitted during connection cannot be missed.
        val ready = async(start = CoroutineStart.UNDISPATCHED) { manager.onConnectionReady.first() }
        // The connect flow is collected off the main thread, because this runBlocking holds the
        // test thread.
        val collector = launch(Dispatchers.IO) { manager.connect(device).collect { } }
        withTimeout(10_000) { ready.await() }
        // Cancelling the collector once the link is ready leaves it up, as the later writes
        // reaching the robot show.
        collector.cancel()
    }

    /** Runs the main looper (viewModelScope), its clock keeping pace with the robot's, until [done]. */
    private fun until(what: String, done: () -> Boolean) {
        // Each wait gets 15 s of real time before failing with the label it was given.
        val deadline = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < deadline) {
            // Advancing the looper's clock by 10 ms runs the tasks due by then, including delayed
            // ones, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            // On success one more idle runs whatever that step posted, so the assertions that
            // follow see settled state.
            if (done()) return shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        fail("Timed out waiting for $what")
    }

    /**
     * Bytes are widened to Int so signed values read as negatives, -127 for example; the result is
     * null while nothing has been written.
     */
    private fun FakeMobot.packet() = gamepadPacket?.map { it.toInt() }

    @Test
    fun gamepadPacketCarriesButtonBitsAndSignedJoystickAxes() {
        val robot = FakeMobot("AA:BB:CC:DD:EE:11").install()
        connect(robot)
        val vm = GamepadViewModel(manager, SettingsRepository(db.settingsDao()), devices)
        // Before any input the view model sends an all-zero packet of buttons, x and y.
        until("the first packet") { robot.packet() == listOf(0, 0, 0) }

        vm.moveForward()
        // Forward sets 0x08 in the buttons byte.
        until("up") { robot.packet() == listOf(0x08, 0, 0) }
        vm.pressButtonA()
        // A adds 0x10: 0x08 or 0x10 gives 0x18.
        until("up + A") { robot.packet() == listOf(0x18, 0, 0) }
        vm.moveLeft()
        vm.releaseForward()
        // Left adds 0x02, and releasing forward clears 0x08, leaving 0x10 or 0x02, which gives
        // 0x12.
        until("left + A") { robot.packet() == listOf(0x12, 0, 0) }

        // Analog mode drops the direction bits and keeps the action buttons.
        vm.toggleAnalogMode()
        // Analog mode clears the direction bit 0x02 and keeps A's 0x10.
        until("analog mode") { vm.uiState.value.analogMode && robot.packet() == listOf(0x10, 0, 0) }
        vm.sendJoystickPosition(63, -127)
        // The joystick's x and y travel as signed bytes in the second and third bytes.
        until("joystick") { robot.packet() == listOf(0x10, 63, -127) }
        vm.stop()
        // stop zeroes both axes but leaves the held A bit set.
        until("stop") { robot.packet() == listOf(0x10, 0, 0) }
        // Every write to the command characteristic had exactly the three bytes: buttons, x and y.
        assertTrue(robot.writesTo(FakeMobot.COMMAND_CHAR).all { it.size == 3 })
    }

    @Test
    fun pianoSendsTheMaskOfTheHeldNotes() {
        val robot = FakeMobot("AA:BB:CC:DD:EE:12").install()
        connect(robot)
        val vm = PianoViewModel(manager)

        // Each press or release writes the full mask of held notes. Read from the masks, C is bit
        // 0, E bit 4, G bit 7 and B bit 11, so the four presses and one release give five writes.
        listOf(PianoNote.C, PianoNote.E, PianoNote.G, PianoNote.B).forEach(vm::pressNote)
        vm.releaseNote(PianoNote.E)
        until("five piano writes") { robot.writesTo(BleUuids.PIANO_INPUT_CHAR).size == 5 }
        // Each write is decoded little-endian, low byte first; masking with 0xFF stops a negative
        // byte from sign-extending into the upper bits.
        val masks = robot.writesTo(BleUuids.PIANO_INPUT_CHAR).map { (it[0].toInt() and 0xFF) or ((it[1].toInt() and 0xFF) shl 8) }
        assertEquals(listOf(0x001, 0x011, 0x091, 0x891, 0x881), masks)
        // The robot's current mask equals the last write, with E removed: 0x891 minus 0x010.
        assertEquals(0x881, robot.pianoMask)
    }

    @Test
    fun sequenceUploadsItsStepsDurationsAndLoopAndHoldsEightSteps() {
        val robot = FakeMobot("AA:BB:CC:DD:EE:13").install()
        connect(robot)
        val vm = SequenceViewModel(manager)
        // Steps are edited and run only after the view model reports the connection.
        until("connected") { vm.uiState.value.isConnected }

        val actions = listOf(
            SequenceAction.FORWARD, SequenceAction.LEFT, SequenceAction.SOUND_BEEP, SequenceAction.LIGHT_RED,
            SequenceAction.BACKWARD, SequenceAction.RIGHT, SequenceAction.LIGHT_OFF, SequenceAction.STOP,
        )
        (actions + SequenceAction.ROTATE).forEach(vm::addStep) // the ninth is refused
        // Only the first eight actions are kept, in order, and ROTATE is dropped.
        assertEquals(actions, vm.uiState.value.sequence.map { it.action })
        // Step index 1, LEFT, gets duration 4, while every other step keeps 2, as the expected
        // list below encodes.
        vm.updateStepDuration(1, 4)
        vm.toggleLoop()
        vm.runSequence()
        until("running") { vm.uiState.value.isRunning }

        // The robot stores one pair of actionId and duration per step, for example LEFT with 4.
        val expected = actions.mapIndexed { i, action -> action.actionId to if (i == 1) 4 else 2 }
        assertEquals(expected, robot.sequence)
        // Both the loop flag and the start command reached the robot.
        assertTrue(robot.sequenceLoop && robot.sequenceRunning)

        vm.stopSequence()
        until("stopped") { !vm.uiState.value.isRunning }
        // stopSequence reaches the robot as well as the view model's state.
        assertFalse(robot.sequenceRunning)
    }

    @Test
    fun modeSetupFollowsTheRobotsChangedChangingAndErrorEvents() {
        val robot = FakeMobot("AA:BB:CC:DD:EE:14", deviceType = 1).install()
        connect(robot)
        val vm = ModeSetupViewModel(manager)
        until("connected") { vm.isConnected.value }

        vm.startModeSetup(0) // the robot's mode already: it answers "changed" (0x01) only
        // Success carries the requested mode, 0.
        until("changed") { vm.setupState.value == ModeSetupState.Success(0) }
        vm.startModeSetup(2) // "changing, no restart" (0x22) comes first
        until("changing") { vm.setupState.value == ModeSetupState.Success(2) }
        // The robot's control mode changed to the requested 2.
        assertEquals(2, robot.controlMode)
        vm.startModeSetup(7) // V1 has modes 0..4: the robot answers 0xFF
        until("error") { vm.setupState.value is ModeSetupState.Error }
        assertEquals("Device reported an error", (vm.setupState.value as ModeSetupState.Error).message)
        // The refused mode leaves the robot on its previous mode, 2.
        assertEquals(2, robot.controlMode)
    }

    @Test
    fun modeSetupWaitsThroughTheRobotsRestartUntilItIsBack() {
        val robot = FakeMobot("AA:BB:CC:DD:EE:15", deviceType = 2).install()
        connect(robot)
        // The restart switch is set only after the first connection, so it affects the mode change
        // and not the initial link.
        robot.restartOnModeChange = true
        val vm = ModeSetupViewModel(manager)
        until("connected") { vm.isConnected.value }

        vm.startModeSetup(1)
        // Both conditions are needed: the view model waits in Reconnecting while the manager has
        // actually lost the link.
        until("the robot rebooting") {
            vm.setupState.value == ModeSetupState.Reconnecting && manager.connectionState.value == ConnectionState.Disconnected
        }
        assertEquals(ModeSetupState.Reconnecting, vm.setupState.value)
        connect(robot) // as AutoConnectService does
        // Success arrives only after the manual reconnect, carrying the new mode 1.
        until("success after the reconnect") { vm.setupState.value == ModeSetupState.Success(1) }
        assertEquals(1, robot.controlMode)
    }

    @Test
    fun renamingReachesTheRobotAndKeepsTheSavedType() = runBlocking<Unit> {
        val robot = FakeMobot("AA:BB:CC:DD:EE:16", deviceType = 2).install()
        // The saved record with type 2 exists before the view model loads it by the deviceAddress
        // key in SavedStateHandle.
        devices.saveDevice(robot.address, deviceName = robot.name, deviceType = 2)
        connect(robot)
        val vm = DeviceDetailsViewModel(
            manager, BluetoothConnectionManager(app, manager), devices, SavedStateHandle(mapOf("deviceAddress" to robot.address))
        )
        // Waits for both the database load and the connection, since the rename below takes the
        // connected path.
        until("device loaded and connected") { vm.uiState.value.device != null && vm.uiState.value.isConnected }
        assertEquals(2, vm.uiState.value.deviceType)

        vm.updateDeviceName("Rover")
        until("renamed") { vm.uiState.value.device?.deviceName == "Rover" && !vm.uiState.value.isUpdatingName }
        // While connected, the new name reaches the robot and the saved record, and the saved type
        // stays 2.
        assertEquals("Rover", robot.name)
        assertEquals(2, devices.getDeviceByAddress(robot.address)!!.deviceType)

        // Not connected: only the saved record changes.
        vm.disconnect()
        vm.updateDeviceName("Scout")
        until("renamed offline") { vm.uiState.value.device?.deviceName == "Scout" && !vm.uiState.value.isUpdatingName }
        // After disconnecting, only the saved name changes; the robot still reports Rover.
        assertEquals("Rover", robot.name)
        assertEquals(2, devices.getDeviceByAddress(robot.address)!!.deviceType)
        // The shown type still comes from the saved record, which kept 2.
        assertEquals(2, vm.uiState.value.deviceType)
    }
}
