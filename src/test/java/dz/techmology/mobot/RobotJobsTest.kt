/*
 * Runs MainActivity with FakeMobot robots through Home, My Mobot, the scanner and device details.
 * Each test checks the screen, and also the robot's state or the saved row. The database helper
 * opens the app's own Room file for one call and closes it afterwards. waitFor advances compose's
 * clock and the main looper's in 100 ms steps, so the app's delays and the robot's replies
 * proceed. When time runs out it fails with the current route and screen texts.
 */
package dz.techmology.mobot

import android.app.Application
import android.os.Looper
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.room.Room
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import dz.techmology.mobot.core.database.MobotDatabase
import dz.techmology.mobot.core.database.entity.ConnectedDeviceEntity
import dz.techmology.mobot.core.database.repository.ConnectedDevicesRepository
import dz.techmology.mobot.core.ui.R
import dz.techmology.mobot.stubs.FakeMobot
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Jobs with the stand-in robot through MainActivity: Home, My Mobot, the scanner and device details. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w360dp-h720dp")
class RobotJobsTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val app: Application = RuntimeEnvironment.getApplication()

    private fun <T> database(block: suspend ConnectedDevicesRepository.() -> T): T {
        // Same file name as the app's database, so rows written here are the ones the app reads.
        val db = Room.databaseBuilder(app, MobotDatabase::class.java, "mobot_database").build()
        // Closed in finally even when the block throws, so no instance stays open into the next
        // step.
        return try { runBlocking { ConnectedDevicesRepository(db.connectedDevicesDao()).block() } } finally { db.close() }
    }

    /**
     * Null when the robot has no saved row.
     */
    private fun savedRobot(robot: FakeMobot): ConnectedDeviceEntity? = database { getDeviceByAddress(robot.address) }

    /** Presses Back once the screen has taken its place (its back handler is on). */
    private fun back(scenario: ActivityScenario<MainActivity>) {
        var pressed = false
        waitFor {
            // Retried on each wait step until a callback is enabled. Without one, Back would fall
            // through to the activity's default and finish it instead of leaving the screen.
            scenario.onActivity { if (it.onBackPressedDispatcher.hasEnabledCallbacks()) { it.onBackPressedDispatcher.onBackPressed(); pressed = true } }
            pressed
        }
    }

    /** Waits with the clocks running (compose's, the main looper's): the app's coroutine delays and the robot's answers need them. */
    private fun waitFor(condition: () -> Boolean) {
        // At most 500 steps: 50 s of compose and looper time and at least 10 s of real time from
        // the 20 ms sleeps.
        repeat(500) {
            if (condition()) return
            rule.mainClock.advanceTimeBy(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        // One last check after the loop, so a condition met on the final step still passes.
        check(condition()) { "Condition still not met; route ${currentRoute()}, texts ${screenTexts(rule)}" }
    }

    private fun waitForNode(matcher: SemanticsMatcher) = waitFor { rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    /**
     * The whole node text must match, so waiting for "Rover" does not accept a longer text that
     * contains it.
     */
    private fun waitForText(text: String) = waitForNode(hasText(text, substring = false))

    @Test
    fun homeShowsTheRobotConnectsItFromItsCardAndItsShortcutsOpenTheirScreens() {
        // The battery level 64 must reach Home as the formatted battery text.
        val robot = FakeMobot("AA:BB:CC:DD:EE:05").install().apply { batteryLevel = 64 }
        database { saveDevice(robot.address, robot.name, deviceType = 1) }
        launchAsGuestToHome(rule).use { scenario ->
            rule.onNodeWithText(app.getString(R.string.home_connect)).performClick()
            waitFor { robot.isConnected }
            waitForText(app.getString(R.string.home_battery_level, 64))
            assertEquals(2, rule.onAllNodesWithText(robot.name).fetchSemanticsNodes().size) // header and card

            // Shortcut, the route it opens and, where one route serves several, a text of the screen opened.
            val shortcuts = listOf(
                Triple(R.string.home_gamepad, "gamepad", null), Triple(R.string.modes_title, "modes", null),
                Triple(R.string.home_manual, "mode_detail/{modeId}", R.string.mode_desc_manual),
                Triple(R.string.home_line_follower, "mode_detail/{modeId}", R.string.mode_detail_line_follower_desc),
                Triple(R.string.home_see_all, "my_mobot", null), Triple(R.string.home_add_device, "device_scanner", null),
                Triple(R.string.home_scan_for_devices, "device_scanner", null), Triple(null, "device_details/{deviceAddress}", null),
            )
            for ((label, route, shown) in shortcuts) {
                val text = label?.let(app::getString) ?: robot.name
                rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))
                // The first match is taken where a text appears more than once, as the robot's
                // name does.
                rule.onAllNodesWithText(text)[0].performClick()
                waitFor { currentRoute() == route }
                // Manual and line follower share the mode_detail route, so each one's description
                // tells the two apart.
                shown?.let { waitForText(app.getString(it)) }
                repeat(if (route == "gamepad") 2 else 1) { back(scenario) } // the gamepad leaves on a second press
                // Each shortcut must return to Home before the next one is tried.
                waitFor { currentRoute() == "home" }
            }
        }
    }

    @Test
    fun scannerFindsTheRobotConnectsAndSavesItWithItsType() {
        val robot = FakeMobot("AA:BB:CC:DD:EE:07", deviceType = 2).install()
        launchAsGuestToHome(rule).use { scenario ->
            rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(app.getString(R.string.home_add_device)))
            rule.onNodeWithText(app.getString(R.string.home_add_device)).performClick()
            rule.mainClock.autoAdvance = false // the scan's spinner never lets the screen go idle
            // Shows that exactly one device was found.
            waitForText(app.getString(R.string.scanner_found_devices, 1))
            rule.onNodeWithText(robot.name).performClick()
            waitFor { robot.isConnected && currentRoute() == "home" } // the scanner leaves once connected
            // The type is saved a moment after the link is up, so it is waited for before the name
            // is checked once.
            waitFor { savedRobot(robot)?.deviceType == 2 }
            assertEquals(robot.name, savedRobot(robot)?.deviceName)
            // The scanner replaced the Home that opened it: Back on Home leaves the app.
            scenario.onActivity { assertFalse(it.onBackPressedDispatcher.hasEnabledCallbacks()) }
        }
    }

    // Wider than 320dp, a text field in a dialog never goes idle under Robolectric (robolectric/robolectric#8460).
    @Test @Config(qualifiers = "w320dp-h720dp")
    fun myMobotConnectsTheSavedRobotWhoseDetailsReadItRenameRecolourAndDisconnect() {
        val robot = FakeMobot("AA:BB:CC:DD:EE:06").install().apply { batteryLevel = 58 }
        database { saveDevice(robot.address, robot.name, deviceType = 1) }
        launchAsGuestToHome(rule).use { scenario ->
            rule.onNodeWithText(app.getString(R.string.home_see_all)).performClick()
            waitFor { currentRoute() == "my_mobot" }
            rule.onNodeWithText(app.getString(R.string.home_connect)).performClick()
            // Status and battery are one node's text, so the whole string must appear.
            waitForText(app.getString(R.string.home_connected) + " · 58%")
            rule.onNodeWithText(robot.name).performClick()
            waitFor { currentRoute() == "device_details/{deviceAddress}" }
            // Information and battery as the robot serves them.
            for (text in listOf("Techmology", "Mobot V1", "AABBCCDDEE06", "1.2", app.getString(R.string.device_details_battery) + ": 58%")) waitForText(text)

            rule.onNodeWithContentDescription(app.getString(R.string.device_details_edit_name)).performClick()
            rule.onNode(hasSetTextAction()).performTextReplacement("Rover")
            rule.onNodeWithText(app.getString(R.string.device_details_edit_name_save)).performClick()
            // The rename must reach both the robot and the saved row.
            waitFor { robot.name == "Rover" && savedRobot(robot)?.deviceName == "Rover" }
            rule.onNodeWithContentDescription(app.getString(R.string.device_details_color_picker_title)).performClick()
            rule.onNodeWithText(app.getString(R.string.color_turbo)).performClick()
            rule.onNodeWithText(app.getString(R.string.device_details_color_picker_done)).performClick()
            // Choosing Turbo stores the colour in the saved row as the hex string #E83C35.
            waitFor { savedRobot(robot)?.color == "#E83C35" }

            rule.onNodeWithText(app.getString(R.string.device_details_disconnect)).performClick()
            waitFor { !robot.isConnected }
            // Back from details returns to my_mobot, which must show the new name and offer
            // Connect again now that the robot is off.
            back(scenario)
            waitFor { currentRoute() == "my_mobot" }
            waitForText("Rover")
            rule.onNodeWithText(app.getString(R.string.home_connect)).assertExists()
        }
    }
}
