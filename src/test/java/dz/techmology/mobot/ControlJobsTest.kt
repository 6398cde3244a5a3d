/*
 * Checks the robot's control screens end to end, asserting on what a connected V2 FakeMobot
 * receives: gamepad packet bytes, the piano key mask, the motor configuration and the uploaded
 * sequence. Each test goes through withConnectedRobot. It saves the robot in the app's database,
 * starts the app as guest to Home and connects the robot from its row. The piano and sequence
 * screens open from a mode's detail after activation. The setup screen on that path never idles,
 * so openModeTool drives the compose clock by hand there.
 */
package dz.techmology.mobot

import android.app.Application
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.room.Room
import androidx.test.ext.junit.runners.AndroidJUnit4
import dz.techmology.mobot.core.database.MobotDatabase
import dz.techmology.mobot.core.database.repository.ConnectedDevicesRepository
import dz.techmology.mobot.core.ui.R
import dz.techmology.mobot.features.bluetooth.SequenceAction
import dz.techmology.mobot.stubs.FakeMobot
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The robot's controls (gamepad, piano, sequence) as a user reaches them, with a V2 robot connected from Home. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w360dp-h720dp")
class ControlJobsTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * Formats a string resource with arguments, so labels such as "Activate <mode name>" match
     * exactly.
     */
    private fun text(id: Int, vararg args: Any) = app.getString(id, *args)
    private fun click(id: Int, vararg args: Any) = rule.onNodeWithText(text(id, *args)).performClick()
    /**
     * Masks each byte to 0..255 so a byte like 0x80 compares as 128, not -128; a null
     * gamepadPacket stays null.
     */
    private fun FakeMobot.packet() = gamepadPacket?.map { it.toInt() and 0xFF }

    /** Saves a V2 robot, starts the app to Home and connects the robot from its row there. */
    private fun withConnectedRobot(address: String, test: (FakeMobot) -> Unit) {
        // Saved straight into the app's Room file before launch, so Home already has a row with a
        // Connect button for this robot.
        val robot = FakeMobot(address, deviceType = 2).install()
        val db = Room.databaseBuilder(app, MobotDatabase::class.java, "mobot_database").build()
        runBlocking { ConnectedDevicesRepository(db.connectedDevicesDao()).saveDevice(robot.address, robot.name, deviceType = 2) }
        db.close()
        launchAsGuestToHome(rule).use {
            click(R.string.home_connect)
            // Both the link and the Connected label must be seen, so the test body starts only
            // once the UI has caught up with the robot.
            waitFor { robot.isConnected && rule.onAllNodesWithText(text(R.string.home_connected)).fetchSemanticsNodes().isNotEmpty() }
            test(robot)
        }
    }

    /** Runs the compose clock (by hand: the setup spinner never idles) and the main looper's alongside, until [done]. */
    private fun waitFor(done: () -> Boolean) = rule.waitWithLooper(condition = done)

    /** Home → Modes → [mode] → Activate → mode setup → back on the mode's detail → [openButton]. */
    private fun openModeTool(mode: Int, modeName: Int, openButton: Int) {
        click(R.string.modes_title)
        click(mode)
        click(R.string.mode_detail_activate, text(modeName))
        // With auto-advance on, the never-idle setup spinner would stall the rule, so waitFor
        // moves the clock instead.
        rule.mainClock.autoAdvance = false
        // Waiting for mode_setup first ensures the mode_detail matched next is the return after
        // setup, not the detail screen still showing before it.
        waitFor { currentRoute()?.startsWith("mode_setup") == true }
        waitFor { currentRoute()?.startsWith("mode_detail") == true }
        // Restored so the following click idles the UI as usual.
        rule.mainClock.autoAdvance = true
        click(openButton)
    }

    // The gamepad asks for landscape, which Robolectric only records: a width that holds both pads.
    @Test
    @Config(qualifiers = "w640dp-h720dp")
    fun gamepadSendsDPadActionAndToggleButtonsAndWritesMotorInversion() = withConnectedRobot("AA:BB:CC:DD:EE:21") { robot ->
        click(R.string.home_gamepad)
        // Opening the pad sends an all-zero three-byte packet before anything is pressed.
        waitFor { robot.packet() == listOf(0, 0, 0) }
        // A V2 robot's pad: siren, LED and RGB toggles and the beeper (shown once its saved type is read).
        waitFor { rule.onAllNodesWithContentDescription(text(R.string.action_beep)).fetchSemanticsNodes().isNotEmpty() }

        val forward = rule.onNodeWithContentDescription(text(R.string.action_forward))
        forward.performTouchInput { down(center) }
        // Holding forward sets 0x08 in the first byte; releasing it sends zeros again, so the pad
        // also reports releases.
        waitFor { robot.packet() == listOf(0x08, 0, 0) }
        forward.performTouchInput { up() }
        waitFor { robot.packet() == listOf(0, 0, 0) }

        val beeper = rule.onNodeWithContentDescription(text(R.string.action_beep))
        beeper.performTouchInput { down(center) }
        // The beeper is a held control like the D-pad: 0x40 while pressed, cleared on release.
        waitFor { robot.packet() == listOf(0x40, 0, 0) }
        beeper.performTouchInput { up() }
        waitFor { robot.packet() == listOf(0, 0, 0) }

        rule.onNodeWithContentDescription(text(R.string.action_red)).performClick()
        // Red is a toggle, so one click leaves 0x20 set in the packet.
        waitFor { robot.packet() == listOf(0x20, 0, 0) }

        rule.onNodeWithContentDescription(text(R.string.gamepad_settings)).performClick()
        rule.onNodeWithText(text(R.string.settings_left_motor)).assertExists()
        // The second toggleable node is the left-motor switch; flipping it must set the robot's
        // motor config to 0x01.
        rule.onAllNodes(isToggleable())[1].performClick() // switches: analog mode, left motor, right motor
        waitFor { robot.motorConfig == 0x01 }
        // Exactly one single-byte write to the motor-config characteristic: one toggle, one write.
        assertEquals(listOf(0x01), robot.writesTo(FakeMobot.MOTOR_CONFIG_CHAR).map { it.single().toInt() })
    }

    @Test
    fun pianoChordSendsTheCombinedMaskAndReleaseClearsIt() = withConnectedRobot("AA:BB:CC:DD:EE:22") { robot ->
        openModeTool(R.string.modes_v2_piano, R.string.mode_v2_name_piano, R.string.mode_detail_open_piano)
        waitFor { currentRoute() == "piano" }

        // onLast picks the key itself and skips the same letter in the title.
        val keys = listOf("C", "E", "G").map { rule.onAllNodesWithText(it).onLast() } // the title above shows held notes
        // Each key gets its own pointer index, so the three presses count as a chord.
        keys.forEachIndexed { pointer, key -> key.performTouchInput { down(pointer, center) } }
        // 0x091 = 0x001 + 0x010 + 0x080: one bit per held key, sent to the robot as one combined
        // mask.
        waitFor { robot.pianoMask == 0x091 }
        keys.forEachIndexed { pointer, key -> key.performTouchInput { up(pointer) } }
        waitFor { robot.pianoMask == 0 }

        // A key held while the link drops is released with it, not left held.
        rule.onAllNodesWithText("D").onLast().performTouchInput { down(center) }
        waitFor { robot.pianoMask == 0x004 }
        robot.dropLink()
        // The plain title returning shows the held D was released when the link went down.
        waitFor { rule.onAllNodesWithText("♪ Piano").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun sequenceUploadsTheBuiltStepsWithDurationAndLoopRunsAndStops() = withConnectedRobot("AA:BB:CC:DD:EE:23") { robot ->
        openModeTool(R.string.modes_v2_programmable_sequence, R.string.mode_v2_name_programmable_sequence, R.string.mode_detail_open_sequence)
        waitFor { currentRoute() == "sequence" }

        // Steps are appended in click order, Forward then Beep; performScrollTo reaches buttons
        // below the fold.
        listOf(SequenceAction.FORWARD, SequenceAction.SOUND_BEEP).forEach { rule.onNodeWithText(text(it.nameRes)).performScrollTo().performClick() }
        // Both steps start at 2 units (1.0s); opening the first and pressing + twice raises
        // Forward to 4, while Beep keeps 2, as the upload asserted below shows.
        rule.onAllNodesWithText("1.0s").onFirst().performScrollTo().performClick() // the first step: 2 × 500 ms
        repeat(2) { rule.onNodeWithText("+").performClick() }
        click(R.string.sequence_confirm)
        // The loop switch is the only toggleable node on this screen.
        rule.onNode(isToggleable()).performScrollTo().performClick() // loop
        rule.onNodeWithText(text(R.string.common_go)).performScrollTo().performClick()

        waitFor { robot.sequenceRunning }
        // The robot must receive both steps in order as action id and duration-unit pairs.
        assertEquals(listOf(SequenceAction.FORWARD.actionId to 4, SequenceAction.SOUND_BEEP.actionId to 2), robot.sequence)
        assertTrue(robot.sequenceLoop)

        // Narrowed to the enabled Stop node so the match is a single node.
        rule.onNode(hasText(text(R.string.common_stop)) and isEnabled()).performScrollTo().performClick()
        waitFor { !robot.sequenceRunning }
    }
}
