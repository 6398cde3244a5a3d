/*
 * Foreground service tied to the BluetoothManager connection state. Each start command puts the
 * service in the foreground with a notification naming the connected device. It then makes sure
 * one coroutine is watching connectionState. When that state leaves Connected, the watcher removes
 * the notification and stops the service. The scope runs on the main thread and is cancelled in
 * onDestroy, and start() is the entry point that asks the system to launch the service.
 */
package dz.techmology.mobot.core.bluetooth

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import dagger.hilt.android.AndroidEntryPoint
import dz.techmology.mobot.core.ui.R
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Foreground service that keeps the app alive while a robot is connected, showing the "connected"
 * notification; it stops itself when the connection ends.
 */
@AndroidEntryPoint
class BleConnectionService : Hilt_BleConnectionService() {

    @Inject
    lateinit var bluetoothManager: BluetoothManager

    /**
     * SupervisorJob keeps one failed child from cancelling the scope; onDestroy cancels the scope,
     * which ends the watcher.
     */
    private val serviceScope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    private var watchJob: Job? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // startForeground comes first in every case: a service started as foreground must call it.
        // If the link is already gone, the watcher below stops the service at once.
        val deviceName = (bluetoothManager.connectionState.value as? ConnectionState.Connected)?.deviceName
        // The connected-device type exists from Q onward; earlier versions take 0.
        val foregroundType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE
        } else {
            0
        }
        ServiceCompat.startForeground(this, NOTIFICATION_ID, buildNotification(deviceName), foregroundType)

        // Repeated start commands refresh the notification but keep a single watcher.
        if (watchJob?.isActive != true) {
            watchJob = serviceScope.launch {
                // StateFlow replays its current value, so this returns at once if the link is
                // already down.
                bluetoothManager.connectionState.first { it !is ConnectionState.Connected }
                Log.d(TAG, "Connection ended, stopping")
                ServiceCompat.stopForeground(this@BleConnectionService, ServiceCompat.STOP_FOREGROUND_REMOVE)
                stopSelf()
            }
        }
        // START_NOT_STICKY means that if the system kills the service it is not recreated; a new
        // start must come through start().
        return START_NOT_STICKY
    }

    private fun buildNotification(deviceName: String?): Notification {
        val manager = getSystemService(NotificationManager::class.java)
        manager?.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, getString(R.string.notification_connected_title), NotificationManager.IMPORTANCE_LOW)
        )
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_logo)
            .setContentTitle(getString(R.string.notification_connected_title))
            .setContentText(getString(R.string.notification_connected_text, deviceName ?: getString(R.string.app_name)))
            .setOngoing(true)
            .build()
    }

    override fun onDestroy() {
        serviceScope.cancel()
        super.onDestroy()
    }

    companion object {
        private const val TAG = "BleConnectionService"
        private const val CHANNEL_ID = "ble_connection"
        /**
         * A fixed id makes each startForeground call replace the same notification.
         */
        private const val NOTIFICATION_ID = 1001

        fun start(context: Context) {
            try {
                ContextCompat.startForegroundService(context, Intent(context, BleConnectionService::class.java))
            } catch (e: IllegalStateException) {
                // Android 12+ refuses a foreground start from the background; the link itself stays up.
                Log.w(TAG, "Could not start the connection service: ${e.message}")
            }
        }
    }
}
