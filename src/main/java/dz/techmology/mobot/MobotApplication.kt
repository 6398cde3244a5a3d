package dz.techmology.mobot

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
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
        // Runs on every process start. A start from the background (a restart, a broadcast) is
        // refused from Android 8 on; the service then starts when an activity resumes.
        try {
            startService(intent)
        } catch (e: IllegalStateException) {
            registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
                override fun onActivityResumed(activity: Activity) {
                    unregisterActivityLifecycleCallbacks(this)
                    startService(intent)
                }
                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
                override fun onActivityStarted(activity: Activity) {}
                override fun onActivityPaused(activity: Activity) {}
                override fun onActivityStopped(activity: Activity) {}
                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
                override fun onActivityDestroyed(activity: Activity) {}
            })
        }
    }
}
