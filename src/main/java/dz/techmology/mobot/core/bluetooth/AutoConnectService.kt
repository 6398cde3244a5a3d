/*
 * Keeps a Bluetooth link to the highest-priority stored device alive, as a started, unbound
 * Android service driven by intent actions. onStartCommand sends each action to coroutine jobs on
 * one main-thread scope. A requirements monitor watches Bluetooth and location state, a connect
 * job tries a bounded number of times, a connection monitor retries without limit after a drop or
 * error, and a listener reads device info whenever the manager reports a connection ready. The
 * jobs coordinate through two shared flags, userDisconnected and waitingForRequirements, which
 * every retry loop rechecks between attempts.
 */
package dz.techmology.mobot.core.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.IBinder
import android.util.Log
import dagger.hilt.android.AndroidEntryPoint
import dz.techmology.mobot.core.database.repository.ConnectedDevicesRepository
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Service that monitors Bluetooth connection state and system requirements.
 * 
 * Automatically:
 * - Connects to the highest priority device on startup
 * - Reconnects when connection is lost (continuously until successful)
 * - Stops reconnection when user manually disconnects
 * - Pauses when Bluetooth is disabled
 * - Monitors connection state in real-time
 * - Reads device info when a connection is ready
 */
@AndroidEntryPoint
class AutoConnectService : Hilt_AutoConnectService() {

    /**
     * Supplies the highest-priority device to connect to, and records the last connection time
     * after each successful connect or reconnect.
     */
    @Inject
    lateinit var devicesRepository: ConnectedDevicesRepository

    /**
     * Performs connect and close, and exposes the connectionState and onConnectionReady flows that
     * the monitoring jobs collect.
     */
    @Inject
    lateinit var bluetoothManager: BluetoothManager

    /**
     * Source of system-state emissions and of the Bluetooth-enabled and location-required checks
     * made before and during attempts.
     */
    @Inject
    lateinit var bluetoothStateMonitor: BluetoothStateMonitor

    /**
     * Called by the device-info listener once for each address emitted by onConnectionReady.
     */
    @Inject
    lateinit var deviceInfoReader: DeviceInfoReader

    /**
     * The Main dispatcher keeps all flag and job reads and writes on the main thread.
     * SupervisorJob keeps one failing child from cancelling the others. The scope itself is
     * cancelled only in onDestroy.
     */
    private val serviceScope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    /**
     * Holds the initial auto-connect coroutine. It is cancelled on a requirement loss, on a user
     * disconnect or by a new start.
     */
    private var connectJob: Job? = null
    /**
     * Collects connectionState. Its reconnect loops run inside it, so cancelling it also ends any
     * reconnect in progress.
     */
    private var monitoringJob: Job? = null
    private var requirementsMonitorJob: Job? = null
    /**
     * Restarted by each start, so only one collector reads device info per ready connection.
     */
    private var deviceInfoJob: Job? = null
    
    /**
     * Counts attempts of the current initial connect. startAutoConnect resets it to 0, so each
     * start gets a fresh budget of MAX_INITIAL_ATTEMPTS.
     */
    private var currentAttempt = 0
    /**
     * Checked by every retry loop and by the reconnect decision. It is cleared by startAutoConnect
     * and by any Connected state.
     */
    private var userDisconnected = false
    /**
     * True while Bluetooth or location requirements are unmet. It is cleared when the monitor sees
     * the requirements restored, or on a user disconnect.
     */
    private var waitingForRequirements = false

    companion object {
        private const val TAG = "AutoConnectService"
        /**
         * Intent actions accepted by onStartCommand. Any other action, or a null intent, starts no
         * job and just returns START_STICKY.
         */
        const val ACTION_START = "dz.techmology.mobot.ACTION_START_AUTO_CONNECT"
        const val ACTION_STOP = "dz.techmology.mobot.ACTION_STOP_AUTO_CONNECT"
        const val ACTION_START_MONITORING = "dz.techmology.mobot.ACTION_START_MONITORING"
        const val ACTION_STOP_MONITORING = "dz.techmology.mobot.ACTION_STOP_MONITORING"
        const val ACTION_USER_DISCONNECT = "dz.techmology.mobot.ACTION_USER_DISCONNECT"
        
        private const val RETRY_DELAY_MS = 3000L // Delay between retry attempts
        /**
         * Bounds only the initial connect; reconnects after a drop have no cap. With the 3000 ms
         * delay, five failing attempts wait 12 s in total, because no delay follows the last
         * attempt.
         */
        private const val MAX_INITIAL_ATTEMPTS = 5 // Max attempts for initial connection
        private const val REQUIREMENTS_CHECK_INTERVAL = 2000L
    }

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * START_STICKY asks the system to recreate the service after it is killed. A redelivered null
     * intent matches no branch.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val action = intent?.action
        Log.d(TAG, "AutoConnectService onStartCommand: $action")
        
        when (action) {
            ACTION_START -> {
                // The monitor's first emission is handled only after onStartCommand returns,
                // because the launch is dispatched on Main. For that reason startAutoConnect
                // checks Bluetooth itself.
                startRequirementsMonitoring()
                startAutoConnect()
            }
            ACTION_STOP -> {
                // stopSelf lets the system destroy the service, and onDestroy then cancels the
                // jobs that are still running.
                stopConnectionMonitoring()
                stopRequirementsMonitoring()
                stopSelf()
            }
            ACTION_START_MONITORING -> {
                // Just monitor, don't auto-connect
                startRequirementsMonitoring()
                // No connect is attempted here. The connection monitor still reconnects after a
                // later drop or error, unless userDisconnected is set.
                startDeviceInfoListener()
                startConnectionMonitoring()
            }
            ACTION_STOP_MONITORING -> {
                // Only the connection monitor stops; the requirements and device-info jobs keep
                // running.
                stopConnectionMonitoring()
            }
            ACTION_USER_DISCONNECT -> {
                // User manually disconnected
                handleUserDisconnect()
            }
        }
        return START_STICKY
    }

    /**
     * Start monitoring system requirements (Bluetooth and location state).
     * This detects when Bluetooth or location are disabled/enabled.
     */
    private fun startRequirementsMonitoring() {
        // Cancelling the previous collector keeps a single monitor even when start actions repeat.
        requirementsMonitorJob?.cancel()
        
        requirementsMonitorJob = serviceScope.launch {
            bluetoothStateMonitor.observeSystemState()
                .collect { state ->
                    val requirementsMet = state.hasBluetoothAdapter && 
                                         state.isBluetoothEnabled &&
                                         (!bluetoothStateMonitor.isLocationRequired() || state.isLocationEnabled)
                    
                    // Acts only on transitions, because the flag makes repeated unmet emissions
                    // no-ops. Example: enabled, disabled, disabled pauses once; a later enabled
                    // resumes once.
                    if (!requirementsMet && !waitingForRequirements) {
                        // Requirements lost - pause everything
                        Log.w(TAG, "Requirements not met - pausing auto-connect")
                        Log.d(TAG, "  Bluetooth adapter: ${state.hasBluetoothAdapter}")
                        Log.d(TAG, "  Bluetooth enabled: ${state.isBluetoothEnabled}")
                        Log.d(TAG, "  Location required: ${bluetoothStateMonitor.isLocationRequired()}")
                        Log.d(TAG, "  Location enabled: ${state.isLocationEnabled}")
                        
                        // Set before cancelling, so any loop that sees a false connect result or a
                        // cancellation stops instead of retrying.
                        waitingForRequirements = true
                        
                        // Cancel any ongoing connection attempts
                        connectJob?.cancel()
                        
                        // If Bluetooth is off while connected, close the connection
                        if (!state.isBluetoothEnabled && bluetoothManager.isConnected()) {
                            Log.d(TAG, "Bluetooth disabled - closing connection")
                            bluetoothManager.close()
                        }
                        
                    } else if (requirementsMet && waitingForRequirements) {
                        // Requirements restored - resume auto-connect
                        Log.d(TAG, "Requirements now met - resuming auto-connect")
                        // Cleared before the delay, because startAutoConnect refuses to run while
                        // this flag is set.
                        waitingForRequirements = false
                        
                        // Wait a bit for system to stabilize
                        delay(500)
                        
                        // Resume auto-connect if not manually disconnected
                        if (!userDisconnected && !bluetoothManager.isConnected()) {
                            // Also skipped when already connected, so a restore does not disturb a
                            // live link.
                            Log.d(TAG, "Attempting to reconnect after requirements restored")
                            startAutoConnect()
                        }
                    }
                }
        }
    }

    private fun stopRequirementsMonitoring() {
        requirementsMonitorJob?.cancel()
        requirementsMonitorJob = null
    }

    /**
     * The guards run synchronously; the device lookup and the connect attempts run in connectJob.
     */
    private fun startAutoConnect() {
        // Check if requirements are met before starting
        if (waitingForRequirements) {
            Log.d(TAG, "Cannot start auto-connect - requirements not met")
            return
        }
        
        // Check Bluetooth specifically (most critical requirement)
        if (!bluetoothStateMonitor.isBluetoothEnabled()) {
            Log.w(TAG, "Cannot start auto-connect - Bluetooth is disabled")
            // Marks the pause directly, so the monitor's next met-state emission takes the resume
            // branch and calls this method again.
            waitingForRequirements = true
            return
        }
        
        connectJob?.cancel()
        // An explicit start overrides an earlier user disconnect.
        userDisconnected = false // Reset on explicit start
        currentAttempt = 0
        
        // Start listening for device info after successful connection
        startDeviceInfoListener()

        connectJob = serviceScope.launch {
            try {
                // Check if already connected
                if (bluetoothManager.isConnected()) {
                    Log.d(TAG, "Already connected, starting monitoring")
                    // Skips the retry loop. Only the monitor is started, so a later drop triggers
                    // reconnects with no cap.
                    startConnectionMonitoring()
                    return@launch
                }

                val device = devicesRepository.getHighestPriorityDevice()
                if (device == null) {
                    Log.d(TAG, "No devices available for auto-connect")
                    // With no stored device there is nothing to connect to, so the service stops
                    // itself.
                    stopSelf()
                    return@launch
                }

                Log.d(TAG, "Auto-connecting to: ${device.deviceName} (${device.address}) - Priority: ${device.priority}")
                
                attemptConnectionWithRetries(device.address)
            } catch (e: Exception) {
                // Cancellation (lost requirements, a user disconnect, a new start) leaves the service
                // running, so the requirements monitor can start auto-connect again.
                if (e is CancellationException) throw e
                Log.e(TAG, "Auto-connect error", e)
                // Any failure other than cancellation, such as a repository error, stops the
                // service.
                stopSelf()
            }
        }
    }

    /**
     * Attempt connection with retries (for initial auto-connect).
     * Checks Bluetooth state before each attempt.
     */
    private suspend fun attemptConnectionWithRetries(deviceAddress: String) {
        // Checked here on the adapter directly, so a disabled adapter found at this point sets the
        // pause flag without waiting for the monitor.
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled) {
            Log.e(TAG, "Bluetooth adapter not available or disabled")
            waitingForRequirements = true
            return
        }
        
        // getRemoteDevice throws IllegalArgumentException for a malformed address. That exception
        // reaches the catch in startAutoConnect, which stops the service.
        val bluetoothDevice = bluetoothAdapter.getRemoteDevice(deviceAddress)
        if (bluetoothDevice == null) {
            Log.e(TAG, "BluetoothDevice not found for address: $deviceAddress")
            stopSelf()
            return
        }
        
        // The loop ends on success, on reaching MAX_INITIAL_ATTEMPTS, or when another coroutine
        // sets either flag while this one is suspended.
        while (currentAttempt < MAX_INITIAL_ATTEMPTS && !userDisconnected && !waitingForRequirements) {
            // Incremented before the attempt, so the logs and the final count run from 1 to 5.
            currentAttempt++
            
            // Check Bluetooth before each attempt
            if (!bluetoothStateMonitor.isBluetoothEnabled()) {
                Log.w(TAG, "Bluetooth disabled during connection attempt")
                waitingForRequirements = true
                return
            }
            
            Log.d(TAG, "Connection attempt $currentAttempt of $MAX_INITIAL_ATTEMPTS")
            
            try {
                val success = connectAndWait(bluetoothDevice)
                
                if (success) {
                    Log.d(TAG, "Auto-connect successful on attempt $currentAttempt")
                    // Success hands over to the connection monitor, which handles later drops with
                    // retries that have no cap.
                    devicesRepository.updateLastConnected(deviceAddress)
                    startConnectionMonitoring()
                    return
                } else {
                    if (userDisconnected) {
                        Log.d(TAG, "User initiated manual connection, stopping auto-connect")
                        return
                    }
                    
                    if (waitingForRequirements) {
                        Log.d(TAG, "Requirements no longer met, stopping auto-connect")
                        return
                    }
                }
                
            } catch (e: CancellationException) {
                // Returning normally ends connectJob. The pause or disconnect that caused the
                // cancellation decides what happens next.
                Log.d(TAG, "Connection attempt cancelled")
                return
            } catch (e: Exception) {
                // Any other exception counts as one failed attempt, and the loop goes on to retry.
                Log.e(TAG, "Connection attempt $currentAttempt failed", e)
            }
            
            // Wait before retry
            if (currentAttempt < MAX_INITIAL_ATTEMPTS && !userDisconnected && !waitingForRequirements) {
                delay(RETRY_DELAY_MS)
            }
        }

        if (waitingForRequirements) {
            Log.d(TAG, "Connection attempts stopped - requirements not met")
        } else {
            Log.d(TAG, "Failed to connect after $currentAttempt attempts")
            // Running out of attempts without a pause stops the service, and onDestroy then ends
            // the requirements monitor too.
            stopSelf()
        }
    }

    /**
     * Helper that launches a connection and suspends until connected or error.
     */
    private suspend fun connectAndWait(bluetoothDevice: BluetoothDevice): Boolean {
        // Turns the connect flow into a Boolean. The first Connected resumes with true, and the
        // first Error or any exception resumes with false. The isActive checks allow only one
        // resume, and Connecting or Disconnected states keep the caller suspended.
        return suspendCancellableCoroutine { continuation ->
            val connectJob = serviceScope.launch {
                try {
                    bluetoothManager.connect(bluetoothDevice).collect { state ->
                        when (state) {
                            is ConnectionState.Connected -> {
                                // The empty lambda is the onCancellation handler of resume, so it
                                // does nothing extra if the caller was already cancelled.
                                if (continuation.isActive) continuation.resume(true) {}
                            }
                            is ConnectionState.Error -> {
                                if (continuation.isActive) continuation.resume(false) {}
                            }
                            else -> { /* Connecting or Disconnected, keep waiting */ }
                        }
                    }
                } catch (e: Exception) {
                    if (continuation.isActive) continuation.resume(false) {}
                }
            }
            
            // The inner job is launched in serviceScope, not as a child of the caller. This
            // handler is what cancels it when the caller is cancelled, for example when connectJob
            // is cancelled on a requirement loss.
            continuation.invokeOnCancellation {
                connectJob.cancel()
            }
        }
    }

    /**
     * Start monitoring connection state and reconnect if lost.
     */
    private fun startConnectionMonitoring() {
        // Replacing the previous collector keeps two monitors from each starting a reconnect loop
        // on the same drop.
        monitoringJob?.cancel()
        
        monitoringJob = serviceScope.launch {
            Log.d(TAG, "Starting connection monitoring")
            
            // Reconnect loops run inside this collect step, so the next state is handled only
            // after attemptReconnectContinuously returns.
            bluetoothManager.connectionState.collect { state ->
                when (state) {
                    is ConnectionState.Disconnected -> {
                        // Don't auto-reconnect if:
                        // 1. User manually disconnected
                        // 2. Waiting for requirements (Bluetooth disabled, location off)
                        if (userDisconnected || waitingForRequirements) {
                            if (waitingForRequirements) {
                                Log.d(TAG, "Disconnected due to requirements not met")
                            } else {
                                Log.d(TAG, "User-initiated disconnect, not reconnecting")
                            }
                            return@collect
                        }
                        
                        Log.d(TAG, "Unexpected disconnection detected, attempting reconnect...")
                        
                        // Wait a bit before reconnecting
                        delay(1000)
                        
                        // Attempt continuous reconnection (until success)
                        attemptReconnectContinuously()
                    }
                    is ConnectionState.Connected -> {
                        Log.d(TAG, "Connection stable")
                        // Any Connected state, even one from a manual connect, turns automatic
                        // reconnection back on.
                        userDisconnected = false // Reset flag on successful connection
                    }
                    is ConnectionState.Error -> {
                        // Don't auto-reconnect if user disconnected or waiting for requirements
                        if (userDisconnected || waitingForRequirements) {
                            return@collect
                        }
                        
                        Log.d(TAG, "Connection error detected, attempting reconnect...")
                        // An error waits 2000 ms before retrying, compared with 1000 ms after a
                        // plain disconnect.
                        delay(2000)
                        attemptReconnectContinuously()
                    }
                    else -> { /* Connecting state - do nothing */ }
                }
            }
        }
    }
    
    /**
     * Start listening for successful connections to automatically read device info.
     */
    private fun startDeviceInfoListener() {
        deviceInfoJob?.cancel()
        
        deviceInfoJob = serviceScope.launch {
            // Listen for the moment where the connection is fully ready
            bluetoothManager.onConnectionReady.collect { address ->
                Log.d(TAG, "Connection ready for: $address, reading device info...")
                // A failed read is logged, and the listener keeps collecting for the next ready
                // connection.
                try {
                    val info = deviceInfoReader.readDeviceInfo(address, serviceScope)
                    Log.d(TAG, "Device info read successfully: $info")
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to read device info", e)
                }
            }
        }
    }

    /**
     * Attempt reconnection continuously until successful or manually stopped.
     * Checks Bluetooth state before each attempt.
     */
    private suspend fun attemptReconnectContinuously() {
        // Looked up again on each drop, so a priority change since the last connect picks the new
        // top device.
        val device = devicesRepository.getHighestPriorityDevice()
        if (device == null) {
            Log.d(TAG, "No device to reconnect to")
            return
        }

        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled) {
            Log.w(TAG, "Cannot reconnect - Bluetooth disabled")
            waitingForRequirements = true
            return
        }

        val bluetoothDevice = bluetoothAdapter.getRemoteDevice(device.address)
        if (bluetoothDevice == null) {
            Log.e(TAG, "BluetoothDevice not found")
            return
        }

        var attemptNumber = 0
        
        // No attempt cap. Only success, a user disconnect, a pause or cancelling monitoringJob
        // ends the loop. isConnected is rechecked, so a connection made elsewhere also stops it.
        while (!userDisconnected && !bluetoothManager.isConnected() && !waitingForRequirements) {
            attemptNumber++
            
            // Check Bluetooth before each attempt
            if (!bluetoothStateMonitor.isBluetoothEnabled()) {
                Log.w(TAG, "Bluetooth disabled during reconnect")
                waitingForRequirements = true
                return
            }
            
            Log.d(TAG, "Reconnection attempt #$attemptNumber to ${device.deviceName}")
            
            try {
                val success = connectAndWait(bluetoothDevice)
                
                if (success) {
                    Log.d(TAG, "Reconnection successful")
                    // Records the connection time for the device that was reconnected.
                    devicesRepository.updateLastConnected(device.address)
                    return // Success!
                }
            } catch (e: CancellationException) {
                Log.d(TAG, "Reconnection cancelled")
                return
            } catch (e: Exception) {
                Log.e(TAG, "Reconnection attempt failed", e)
            }
            
            // With a device that stays out of reach, this waits 3000 ms between attempts for as
            // long as neither flag is set.
            if (!userDisconnected && !waitingForRequirements) {
                 // Wait before next attempt
                delay(RETRY_DELAY_MS)
            }
        }
        
        if (waitingForRequirements) {
            Log.d(TAG, "Reconnection stopped - requirements not met")
        }
    }

    private fun stopConnectionMonitoring() {
        Log.d(TAG, "Stopping connection monitoring")
        monitoringJob?.cancel()
        monitoringJob = null
    }

    private fun handleUserDisconnect() {
        Log.d(TAG, "User disconnect flagged")
        // userDisconnected blocks any resume until a new ACTION_START or a Connected state clears
        // it.
        userDisconnected = true
        waitingForRequirements = false // User explicitly chose to disconnect
        connectJob?.cancel()
        // Stopping the monitor keeps the Disconnected state that follows from starting reconnects.
        stopConnectionMonitoring()
    }

    /**
     * Sets only the flag and cancels connectJob. Unlike handleUserDisconnect, it leaves monitoring
     * running and the pause flag unchanged.
     */
    fun cancelAutoConnect() {
        userDisconnected = true
        connectJob?.cancel()
    }

    override fun onDestroy() {
        super.onDestroy()
        connectJob?.cancel()
        monitoringJob?.cancel()
        requirementsMonitorJob?.cancel()
        deviceInfoJob?.cancel()
        // Cancelling the scope also ends jobs not held in fields, such as the inner connect jobs
        // launched by connectAndWait.
        serviceScope.cancel()
        Log.d(TAG, "AutoConnectService destroyed")
    }
}
