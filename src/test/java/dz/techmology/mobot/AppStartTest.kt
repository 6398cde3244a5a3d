/*
 * Boots the app under Robolectric and checks two start-up paths. With no stored session, the
 * splash lands on the sign_in route, and Back there finishes the activity. The other test saves a
 * robot in the app's Room database, then runs the AutoConnectService that app start-up requested
 * and waits until that robot is connected.
 */
package dz.techmology.mobot

import android.app.Application
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.room.Room
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import dz.techmology.mobot.core.bluetooth.AutoConnectService
import dz.techmology.mobot.core.database.MobotDatabase
import dz.techmology.mobot.core.database.repository.ConnectedDevicesRepository
import dz.techmology.mobot.core.ui.R
import dz.techmology.mobot.stubs.FakeMobot
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The app as it starts: MobotApplication from the manifest, its Hilt graph, MainActivity. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w360dp-h720dp")
class AppStartTest {
    /**
     * An empty rule creates no activity: each test launches MainActivity itself through
     * ActivityScenario, and the rule only finds that activity's compose hierarchy.
     */
    @get:Rule val rule = createEmptyComposeRule()
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun withoutSessionTheSplashOpensSignInWhereBackLeavesTheApp() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            rule.waitUntil(20_000) { currentRoute() == "sign_in" }
            rule.onNodeWithText(app.getString(R.string.signin_skip)).assertExists()
            scenario.onActivity { activity ->
                activity.onBackPressedDispatcher.onBackPressed()
                // The press is not consumed by any screen, so it falls through and finishes the
                // activity: sign_in is the bottom of the back stack.
                assertTrue(activity.isFinishing)
            }
        }
    }

    @Test
    fun autoConnectServiceStartedWithTheAppConnectsToTheSavedRobot() {
        grantAppPermissions()
        val robot = FakeMobot("AA:BB:CC:DD:EE:02", deviceType = 2).install()
        // Opened under the app's own file name, so the service's database sees the row; the row is
        // written before the service is built.
        val db = Room.databaseBuilder(app, MobotDatabase::class.java, "mobot_database").build()
        runBlocking { ConnectedDevicesRepository(db.connectedDevicesDao()).saveDevice(robot.address, robot.name, deviceType = 2) }
        db.close()

        // Robolectric records startService calls instead of running them, so the intent queued at
        // app start is taken from the queue and handed to a service built by hand.
        val started = shadowOf(app).nextStartedService
        assertEquals(AutoConnectService::class.java.name, started.component?.className)
        // Flags 0, start id 1: the service is created and given that one intent, as the system
        // would do.
        val service = Robolectric.buildService(AutoConnectService::class.java, started).create().startCommand(0, 1)
        val deadline = System.currentTimeMillis() + 15_000
        // Connecting needs main-looper work, so the loop advances the looper 200 ms at a time and
        // sleeps 50 ms of real time, stopping after 15 s; the assert below then reports a robot
        // that never connected.
        while (!robot.isConnected && System.currentTimeMillis() < deadline) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200))
            Thread.sleep(50)
        }
        assertTrue(robot.isConnected)
        service.destroy()
    }
}
