package dz.techmology.mobot

import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.room.Room
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import dz.techmology.mobot.core.database.MobotDatabase
import dz.techmology.mobot.core.database.repository.ConnectedDevicesRepository
import dz.techmology.mobot.core.ui.R
import dz.techmology.mobot.stubs.FakeAuthBackend
import dz.techmology.mobot.stubs.FakeGoogleSignIn
import dz.techmology.mobot.stubs.FakeMobot
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog

/** The app's shell through MainActivity: splash, sign-in, requirements gate, bars, drawer, language. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w360dp-h720dp")
class ShellJobsTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val app: Application = RuntimeEnvironment.getApplication()

    private fun text(id: Int) = app.getString(id)

    /** Every route NavigationHost logged, in order. */
    private fun routes() = ShadowLog.getLogsForTag(TAG).map { it.msg.trim() }
        .filter { it.startsWith("- route: ") }.map { it.removePrefix("- route: ") }

    /** Waits for [condition], letting the app's polling delays on the main looper run. */
    private fun waitFor(condition: () -> Boolean) = rule.waitWithLooper(condition = condition)

    @Test
    fun googleSignInShowsARefusalThenReachesHomeWithTheUserAndTheStoredSessionSkipsSignIn() {
        FakeAuthBackend.start()
        grantAppPermissions()
        FakeMobot.setBluetoothEnabled(true)
        try {
            ActivityScenario.launch(MainActivity::class.java).use { scenario ->
                rule.waitUntil(20_000) { currentRoute() == "sign_in" }
                FakeGoogleSignIn.cancelNext()
                rule.onNodeWithText(text(R.string.signin_continue_google)).performClick()
                rule.waitUntil(20_000) { "Sign-in cancelled" in screenTexts(rule) }
                rule.onNodeWithText(text(R.string.common_close)).performClick()
                rule.onNodeWithText(text(R.string.signin_continue_google)).performClick()
                waitFor { currentRoute() == "home" }
                assertEquals(listOf("sign_in", "requirements", "home"), routes().takeLast(3))
                rule.onNodeWithContentDescription(text(R.string.open_menu)).performClick()
                rule.onNodeWithText("Ada Lovelace").assertIsDisplayed()
                scenario.onActivity {
                    val main = ViewModelProvider(it)[MainViewModel::class.java]
                    assertEquals("https://example.com/ada.png", main.userPictureUrl.value)
                }
            }
            // A relaunch with the stored session goes from the splash straight to the requirements gate.
            val before = routes().size
            ActivityScenario.launch(MainActivity::class.java).use {
                waitFor { currentRoute() == "home" }
                assertEquals(listOf("splash", "requirements", "home"), routes().drop(before).filter { it != "null" })
                rule.onNodeWithContentDescription(text(R.string.open_menu)).performClick()
                rule.onNodeWithText(text(R.string.drawer_logout)).performClick()
                waitFor { currentRoute() == "sign_in" }
            }
        } finally {
            FakeAuthBackend.shutdown()
        }
    }

    @Test
    fun requirementsGateWaitsForPermissionsThenOpensHomeAndComesBackWhenBluetoothGoesOff() {
        FakeMobot.setBluetoothEnabled(true)
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.waitUntil(20_000) { currentRoute() == "sign_in" }
            rule.onNodeWithText(text(R.string.signin_skip)).performClick()
            waitFor { text(R.string.req_permissions_title) in screenTexts(rule) }
            assertEquals("requirements", currentRoute())
            grantAppPermissions()
            waitFor { currentRoute() == "home" }
            FakeMobot.setBluetoothEnabled(false)
            waitFor { currentRoute() == "requirements" && text(R.string.req_bluetooth_off_title) in screenTexts(rule) }
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun tabsSwitchTheDrawerLinksStartTheirIntentsAndTheTopBarTakesTheRobotColour() {
        val robot = FakeMobot("AA:BB:CC:DD:EE:04").install()
        val db = Room.databaseBuilder(app, MobotDatabase::class.java, "mobot_database").build()
        runBlocking { ConnectedDevicesRepository(db.connectedDevicesDao()).saveDevice(robot.address, robot.name, color = "#FF5722") }
        db.close()
        launchAsGuestToHome(rule).use { scenario ->
            rule.onNodeWithText(text(R.string.nav_settings)).performClick()
            rule.waitUntil(20_000) { currentRoute() == "settings" }
            rule.onNodeWithText(text(R.string.nav_home)).performClick()
            rule.waitUntil(20_000) { currentRoute() == "home" }

            fun drawerItem(id: Int): Intent {
                rule.onNodeWithContentDescription(text(R.string.open_menu)).performClick()
                rule.onNodeWithText(text(id)).performClick()
                rule.waitForIdle()
                return shadowOf(app).nextStartedActivity
            }
            val feedback = drawerItem(R.string.drawer_send_feedback)
            assertEquals(Intent.ACTION_CHOOSER, feedback.action)
            val mail = feedback.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            assertEquals(Intent.ACTION_SENDTO to "mailto:support@vendor.example", mail.action to mail.dataString)
            val privacy = drawerItem(R.string.drawer_privacy_policy)
            assertEquals(Intent.ACTION_VIEW to "https://app-site.example/privacy", privacy.action to privacy.dataString)
            val terms = drawerItem(R.string.drawer_terms_of_service)
            assertEquals(Intent.ACTION_VIEW to "https://app-site.example/terms", terms.action to terms.dataString)

            rule.onNodeWithText(text(R.string.home_connect)).performClick()
            waitFor { robot.isConnected }
            waitFor {
                val menu = rule.onNodeWithContentDescription(text(R.string.open_menu)).fetchSemanticsNode().boundsInWindow
                var pixel = 0
                scenario.onActivity {
                    val view = it.window.decorView
                    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                    view.draw(Canvas(bitmap))
                    pixel = bitmap.getPixel(menu.left.toInt() + 2, menu.top.toInt() + 2)
                }
                pixel == android.graphics.Color.parseColor("#FF5722")
            }
        }
    }

    @Test
    fun choosingArabicMarksItCurrentKeepsItAndLaysTheAppOutRightToLeft() {
        launchAsGuestToHome(rule).use { scenario ->
            rule.onNodeWithText(text(R.string.nav_settings)).performClick()
            rule.onNodeWithText(text(R.string.settings_language)).performClick()
            rule.waitUntil(20_000) { currentRoute() == "language_selection" }
            fun choose(id: Int, direction: Int) {
                rule.onNodeWithText(text(id)).performClick()
                waitFor {
                    var laidOut = false
                    scenario.onActivity { laidOut = it.resources.configuration.layoutDirection == direction }
                    laidOut && screenTexts(rule).isNotEmpty()
                }
                rule.onNode(hasText(text(id)) and hasText(text(R.string.language_current))).assertExists()
            }
            choose(R.string.language_arabic, View.LAYOUT_DIRECTION_RTL)
            scenario.onActivity { assertEquals("ar", runBlocking { it.localeManager.currentLanguage.first() }) }
            val back = rule.onNodeWithContentDescription(text(R.string.common_back)).fetchSemanticsNode().boundsInRoot
            val width = rule.onRoot().fetchSemanticsNode().size.width
            assertTrue(back.left > width / 2)
            choose(R.string.language_english, View.LAYOUT_DIRECTION_LTR)
        }
    }
}
