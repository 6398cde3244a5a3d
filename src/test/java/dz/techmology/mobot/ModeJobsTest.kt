/*
 * Drives the modes screens of MainActivity against FakeMobot robots. The first test checks that
 * the mode list follows the connected robot's type. The second activates a mode through the
 * robot's restart, then starts and stops its run. The third reaches the ActiveMode route by
 * navigating the app's own NavController. connectThroughScanner adds a robot through the scanner
 * as a user would and is shared with other tests in this package. Waits that depend on robot
 * replies or saves use waitWithLooper; plain waitUntil is used where only compose must settle.
 */
package dz.techmology.mobot

import android.app.Application
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.lifecycle.LifecycleRegistry
import androidx.navigation.NavController
import androidx.test.ext.junit.runners.AndroidJUnit4
import dz.techmology.mobot.core.bluetooth.AutoConnectService
import dz.techmology.mobot.core.bluetooth.BleUuids
import dz.techmology.mobot.core.navigation.Screen
import dz.techmology.mobot.core.ui.R
import dz.techmology.mobot.stubs.FakeMobot
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config

/** Modes list, mode detail with mode setup, active mode: through MainActivity and the stand-in robot. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w360dp-h720dp")
class ModeJobsTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun modesListFollowsTheConnectedRobotsType() {
        val v1 = FakeMobot("AA:BB:CC:DD:EE:11", deviceType = 1).install()
        val v2 = FakeMobot("AA:BB:CC:DD:EE:12", deviceType = 2).install()
        // Turns string ids into the current texts, so they can be compared with what the screen
        // shows.
        val names = { ids: List<Int> -> ids.map(app::getString) }
        val v1Modes = names(listOf(R.string.modes_manual, R.string.modes_line_follower, R.string.modes_obstacle_avoiding, R.string.modes_sumo, R.string.modes_color_detection))
        val v2Modes = names(listOf(R.string.modes_manual, R.string.modes_v2_programmable_sequence, R.string.modes_v2_piano))
        launchAsGuestToHome(rule).use {
            // One app run: V1 is connected and checked, then V2 is connected over it, so the list
            // must change with the robot.
            for ((robot, modes) in listOf(v1 to v1Modes, v2 to v2Modes)) {
                connectThroughScanner(rule, robot)
                rule.onNodeWithText(app.getString(R.string.modes_title)).performClick()
                rule.waitUntil(20_000) { currentRoute() == Screen.Modes.route }
                // The scanner saves the robot with its advertised type a moment after the link is up.
                rule.waitWithLooper { screenTexts(rule).filter { it in v1Modes + v2Modes } == modes }
                rule.onNodeWithContentDescription(app.getString(R.string.modes_back)).performClick()
                rule.waitUntil(20_000) { currentRoute() == Screen.Home.route }
            }
        }
    }

    @Test
    fun activatingAModeFollowsTheRobotsRestartThenTheRunStartsAndStops() {
        // With restartOnModeChange set, the robot is expected to need more than one connection
        // attempt, which the assert on connectionAttempts checks.
        val robot = FakeMobot("AA:BB:CC:DD:EE:21", deviceType = 1).install().apply { restartOnModeChange = true }
        launchAsGuestToHome(rule).use {
            connectThroughScanner(rule, robot)
            // Run by hand with the intents the app has queued, so the auto-connect path is live
            // while the mode change takes place.
            val autoConnect = runAutoConnectService()
            rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(app.getString(R.string.home_line_follower)))
            rule.onNodeWithText(app.getString(R.string.home_line_follower)).performClick()
            rule.waitWithLooper { currentRoute() == Screen.ModeDetail.route }
            val activate = app.getString(R.string.mode_detail_activate, app.getString(R.string.mode_name_line_follower))
            // Activate is pressed only once it is enabled; its label carries the mode's name.
            rule.waitWithLooper { rule.onAllNodes(hasText(activate) and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
            rule.onNodeWithText(activate).performClick()
            // Mode setup spins without end: the clock is driven by hand until the app is back on mode detail.
            rule.mainClock.autoAdvance = false
            // Up to 60 s: both the return to mode detail and the link being up again are required.
            rule.waitWithLooper(60_000) { currentRoute() == Screen.ModeDetail.route && robot.isConnected }
            rule.mainClock.autoAdvance = true
            assertEquals(1, robot.controlMode)
            assertTrue(robot.connectionAttempts > 1)
            rule.onNodeWithText(app.getString(R.string.mode_detail_success)).assertExists()

            // Each write to the sequence-control characteristic as a byte list. The whole history
            // is compared: start must write [1], and stop must add [0] with no other writes.
            val sequenceControl = { robot.writesTo(BleUuids.SEQUENCE_CONTROL_CHAR).map { it.toList() } }
            rule.onNodeWithText(app.getString(R.string.mode_detail_start)).performScrollTo().performClick()
            rule.waitWithLooper { sequenceControl() == listOf(listOf<Byte>(1)) }
            rule.onNodeWithText(app.getString(R.string.mode_detail_stop)).performScrollTo().performClick()
            rule.waitWithLooper { sequenceControl() == listOf(listOf<Byte>(1), listOf<Byte>(0)) }
            rule.onNodeWithText(app.getString(R.string.mode_detail_start)).assertExists()
            autoConnect.destroy()
        }
    }

    @Test
    fun activeModeRouteShowsTheModesHeaderAndReadyText() {
        launchAsGuestToHome(rule).use { scenario ->
            // Nothing in the app leads here (gaps S9), so the test navigates the app's own controller.
            scenario.onActivity { appNavController(it).navigate(Screen.ActiveMode.createRoute(3)) }
            rule.waitUntil(20_000) { currentRoute() == Screen.ActiveMode.route }
            rule.onNodeWithText(app.getString(R.string.modes_sumo)).assertIsDisplayed()
            rule.onNodeWithText(app.getString(R.string.active_mode_active)).assertIsDisplayed()
            rule.onNodeWithText(app.getString(R.string.active_mode_ready)).assertIsDisplayed()
            // Back from the active mode must land on Home.
            rule.onNodeWithContentDescription(app.getString(R.string.common_back)).performClick()
            rule.waitUntil(20_000) { currentRoute() == Screen.Home.route }
        }
    }

    /** AutoConnectService as the system runs it: created, then given each intent the app has sent it so far. */
    private fun runAutoConnectService(): ServiceController<AutoConnectService> {
        // Intents are drained from Robolectric's queue in order until nextStartedService returns
        // null. Only AutoConnectService intents are delivered, with start ids 1, 2, and so on; any
        // other intent is taken off the queue and dropped.
        val service = Robolectric.buildService(AutoConnectService::class.java).create()
        generateSequence { shadowOf(app).nextStartedService }
            .filter { it.component?.className == AutoConnectService::class.java.name }
            .forEachIndexed { id, intent -> service.get().onStartCommand(intent, 0, id + 1) }
        return service
    }

    /** The app's NavHostController, found among the activity's lifecycle observers (NavHost adds it there). */
    private fun appNavController(activity: MainActivity): NavController {
        // Reads LifecycleRegistry's private observerMap by reflection; the field name must match
        // the lifecycle library in use.
        val observers = LifecycleRegistry::class.java.getDeclaredField("observerMap")
            .apply { isAccessible = true }.get(activity.lifecycle) as Iterable<*>
        // Takes the first observer whose class name starts with NavController's, such as a class
        // nested in it. The NavController is then taken from that observer's fields, and first()
        // throws if none holds one.
        val observer = observers.map { (it as Map.Entry<*, *>).key!! }.first { it.javaClass.name.startsWith(NavController::class.java.name) }
        return observer.javaClass.declaredFields.map { it.apply { isAccessible = true }.get(observer) }.filterIsInstance<NavController>().first()
    }
}

/** From Home, scans and taps [robot] as a user adds one; the scanner returns to Home once it is connected. */
internal fun connectThroughScanner(rule: ComposeTestRule, robot: FakeMobot) {
    // Shared by test classes in this package, so it reads the application itself instead of taking
    // it from a class.
    val app: Application = RuntimeEnvironment.getApplication()
    val monitoringAsked = { shadowOf(app).allStartedServices.count { it.action == AutoConnectService.ACTION_START_MONITORING } }
    // The count before the tap is kept so the final wait needs a new monitoring request, not an
    // earlier one.
    val asked = monitoringAsked()
    // Home's list is scrolled first, since the scan entry may sit below the visible area.
    rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(app.getString(R.string.home_scan_for_devices)))
    rule.onNodeWithText(app.getString(R.string.home_scan_for_devices)).performClick()
    rule.waitUntil(20_000) { currentRoute() == "device_scanner" }
    rule.waitUntil(20_000) { rule.onAllNodesWithText(robot.name).fetchSemanticsNodes().isNotEmpty() }
    rule.onNodeWithText(robot.name).performClick()
    // Done when the link is set up (events on), the robot saved and handed to AutoConnectService.
    rule.waitWithLooper { robot.notificationsEnabled && currentRoute() == Screen.Home.route && monitoringAsked() > asked }
}

