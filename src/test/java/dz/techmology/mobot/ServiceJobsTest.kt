package dz.techmology.mobot

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import androidx.room.Room
import androidx.test.ext.junit.runners.AndroidJUnit4
import dz.techmology.mobot.core.bluetooth.AutoConnectService
import dz.techmology.mobot.core.bluetooth.BleConnectionService
import dz.techmology.mobot.core.database.MobotDatabase
import dz.techmology.mobot.core.database.repository.ConnectedDevicesRepository
import dz.techmology.mobot.core.ui.R
import dz.techmology.mobot.stubs.FakeMobot
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The app's two services with the stand-in robot: AutoConnectService and BleConnectionService. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w360dp-h720dp")
class ServiceJobsTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /** Runs the main looper (the services' coroutines) for [ms] of its clock, the robot's radio meanwhile. */
    private fun idle(ms: Long) = repeat((ms / 100).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(50)
    }

    private fun waitFor(condition: () -> Boolean) {
        repeat(300) { if (condition()) return; idle(100) }
        assertTrue("Condition still not met", condition())
    }

    @Test
    fun autoConnectServiceReconnectsAfterADropAndWaitsWhileBluetoothIsOff() {
        grantAppPermissions()
        val robot = FakeMobot("AA:BB:CC:DD:EE:17").install()
        val db = Room.databaseBuilder(app, MobotDatabase::class.java, "mobot_database").build()
        runBlocking { ConnectedDevicesRepository(db.connectedDevicesDao()).saveDevice(robot.address, robot.name) }
        db.close()
        robot.refuseConnections(3) // the first attempt and the app's two retries after status 133
        val service = Robolectric.buildService(AutoConnectService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        waitFor { robot.connectionAttempts == 3 }
        idle(1_000) // refused: the service waits to retry, and Bluetooth goes off meanwhile
        FakeMobot.setBluetoothEnabled(false)
        idle(1_000)
        FakeMobot.setBluetoothEnabled(true)
        waitFor { robot.notificationsEnabled } // the link is set up
        assertFalse(shadowOf(service.get()).isStoppedBySelf)

        val attempts = robot.connectionAttempts
        robot.dropLink()
        waitFor { robot.notificationsEnabled && robot.connectionAttempts > attempts }

        FakeMobot.setBluetoothEnabled(false)
        idle(10_000) // several of the service's 3 s retry periods
        assertFalse(robot.isConnected)
        val attemptsWhileOff = robot.connectionAttempts
        assertEquals(attempts + 1, attemptsWhileOff)
        FakeMobot.setBluetoothEnabled(true)
        waitFor { robot.notificationsEnabled }
        assertEquals(attemptsWhileOff + 1, robot.connectionAttempts)
        service.destroy()
    }

    @Test
    fun bleConnectionServiceShowsItsNotificationWhileTheRobotIsConnected() {
        grantAppPermissions()
        val robot = FakeMobot("AA:BB:CC:DD:EE:18").install()
        val controller = Robolectric.buildService(BleConnectionService::class.java).create()
        val manager = controller.get().bluetoothManager // the app's one BluetoothManager
        val scope = CoroutineScope(Dispatchers.IO)
        val device = (app.getSystemService(Context.BLUETOOTH_SERVICE) as android.bluetooth.BluetoothManager).adapter.getRemoteDevice(robot.address)
        scope.launch { manager.connect(device).collect { } } // as the screens connect
        waitFor { manager.isConnected() }

        val started = generateSequence { shadowOf(app).nextStartedService }.last() // BluetoothManager started it on connect
        assertEquals(BleConnectionService::class.java.name, started.component?.className)
        controller.withIntent(started).startCommand(0, 1)
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals(app.getString(R.string.notification_connected_title), shadowOf(notification).contentTitle)
        assertEquals(app.getString(R.string.notification_connected_text, robot.name), shadowOf(notification).contentText)

        robot.dropLink()
        waitFor { shadowOf(controller.get()).isStoppedBySelf }
        assertTrue(shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.isEmpty())
        scope.cancel()
        controller.destroy()
    }
}
