package dz.techmology.mobot.core.bluetooth

import android.content.Context
import android.content.Intent
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * What the screens tell AutoConnectService: watch the link they made, or leave it down because the
 * user dropped it.
 */
@Singleton
class BluetoothConnectionManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val bluetoothManager: BluetoothManager
) {

    /** Reconnect this link when it drops. */
    fun startConnectionMonitoring() {
        sendToAutoConnect(AutoConnectService.ACTION_START_MONITORING)
    }

    /** The user ends the link: the service stops reconnecting, then the link is closed. */
    fun userDisconnect() {
        // The service learns of the drop before close() ends the link, so it does not treat that
        // disconnect as one to reconnect.
        sendToAutoConnect(AutoConnectService.ACTION_USER_DISCONNECT)
        bluetoothManager.close()
    }

    private fun sendToAutoConnect(action: String) {
        // startService throws IllegalStateException when Android 8+ refuses a background start, so
        // call this while the app is in the foreground.
        context.startService(Intent(context, AutoConnectService::class.java).setAction(action))
    }
}
