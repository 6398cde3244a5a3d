package dz.techmology.mobot

import android.app.Application
import android.content.Intent
import dagger.hilt.android.HiltAndroidApp
import dz.techmology.mobot.core.bluetooth.AutoConnectService

/**
 * نقطة دخول التطبيق. @HiltAndroidApp تفعّل Hilt على مستوى التطبيق.
 *
 * يبدأ AutoConnectService تلقائياً عند فتح التطبيق.
 */
@HiltAndroidApp(Application::class)
class MobotApplication : Hilt_MobotApplication() {
    override fun onCreate() {
        super.onCreate()
        val intent = Intent(this, AutoConnectService::class.java).apply {
            // The service can check this action to tell an app-start launch from other intents.
            action = "dz.techmology.mobot.ACTION_START_AUTO_CONNECT"
        }
        // Runs on every process start, including background restarts.
        startService(intent)
    }
}
