package dz.techmology.mobot

import android.app.Application
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.room.Room
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import dz.techmology.mobot.core.database.MobotDatabase
import dz.techmology.mobot.core.database.repository.SettingsRepository
import dz.techmology.mobot.core.navigation.Screen
import dz.techmology.mobot.core.ui.R
import dz.techmology.mobot.stubs.FakeAuthBackend
import dz.techmology.mobot.stubs.FakeMobot
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Settings through MainActivity, a signed-in user and the stand-in robot. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w360dp-h720dp")
class SettingsJobsTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun aToggleIsStoredMotorInversionReachesTheRobotAndDeleteAccountClearsSessionAndSettings() {
        FakeAuthBackend.start()
        val db = Room.databaseBuilder(app, MobotDatabase::class.java, "mobot_database").build()
        val analogMode = { runBlocking { SettingsRepository(db.settingsDao()).observeBoolean("app.analog_mode", false).first() } }
        try {
            grantAppPermissions()
            val robot = FakeMobot("AA:BB:CC:DD:EE:31").install()
            ActivityScenario.launch(MainActivity::class.java).use {
                rule.waitUntil(20_000) { currentRoute() == Screen.SignIn.route }
                rule.onNodeWithText(app.getString(R.string.signin_continue_google)).performClick()
                rule.waitWithLooper { currentRoute() == Screen.Home.route }
                connectThroughScanner(rule, robot)
                rule.onNodeWithText(app.getString(R.string.nav_settings)).performClick()
                rule.waitUntil(20_000) { currentRoute() == Screen.Settings.route }
                // Switches in screen order: notifications, analog mode, left motor, right motor.
                rule.onAllNodes(isToggleable())[1].performScrollTo().performClick()
                rule.waitWithLooper { analogMode() }
                rule.onAllNodes(isToggleable())[2].performScrollTo().performClick()
                rule.waitWithLooper { robot.motorConfig == 0x01 }
                rule.onNodeWithText(app.getString(R.string.settings_delete_account)).performScrollTo().performClick()
                rule.onNodeWithText(app.getString(R.string.settings_delete_account_confirm)).performClick()
                rule.waitWithLooper { !analogMode() }
            }
            // Without a session the next start asks to sign in again.
            ActivityScenario.launch(MainActivity::class.java).use {
                rule.waitUntil(20_000) { currentRoute() == Screen.SignIn.route }
            }
        } finally {
            db.close()
            FakeAuthBackend.shutdown()
        }
    }
}
