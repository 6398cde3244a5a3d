package dz.techmology.mobot.core.bluetooth

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothStatusCodes
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Build
import android.util.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import dz.techmology.mobot.core.bluetooth.utils.ManufacturerDataParser
import java.io.IOException
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The app's one BLE link to a Mobot: scanning, connecting (GattCallback drives the setup), GATT
 * reads and writes, event notifications and the robot commands the screens send.
 */
@Singleton
class BluetoothManager @Inject constructor(
    @ApplicationContext val context: Context
) {

    /**
     * StateFlow keeps only the latest state and skips a value equal to the current one.
     */
    internal val _connectionState = MutableStateFlow<ConnectionState>(ConnectionState.Disconnected)
    val connectionState: StateFlow<ConnectionState> = _connectionState.asStateFlow()

    /**
     * With no subscriber, an emitted value is lost. With subscribers, up to 64 values can wait
     * before tryEmit fails.
     */
    internal val _characteristicData = MutableSharedFlow<ByteArray>(extraBufferCapacity = 64)
    val characteristicData: SharedFlow<ByteArray> = _characteristicData.asSharedFlow()

    /**
     * Same rule for ready announcements, with room for 8.
     */
    internal val _onConnectionReady = MutableSharedFlow<String>(extraBufferCapacity = 8)
    val onConnectionReady: SharedFlow<String> = _onConnectionReady.asSharedFlow()

    /** Set while the post-connect setup runs; readCharacteristic does not wait on it (setup reads too). */
    @Volatile
    var isPerformingGattOperations = false

    /** The one read waiting for its GattCallback answer. */
    @Volatile
    var readContinuation: CancellableContinuation<ByteArray>? = null

    /** The one write waiting for GattCallback.onCharacteristicWrite. */
    @Volatile
    internal var writeContinuation: CancellableContinuation<Boolean>? = null

    /** GATT of the current link (set by connect, kept by completeConnection and retries). */
    @Volatile
    internal var bluetoothGatt: BluetoothGatt? = null

    /** Callback of the newest connect(); a 133 retry of an older one stands down. */
    @Volatile
    internal var activeCallback: GattCallback? = null

    /**
     * Kept after close(); getConnectedDevice hides it unless the link is up.
     */
    @Volatile
    private var currentDevice: BluetoothDevice? = null

    /**
     * The ProducerScope of the running scan; closing its channel ends that scan.
     */
    private var scanScope: ProducerScope<ScanResult>? = null

    /** One GATT request at a time: reads and writes wait for their callbacks in turn. */
    private val gattMutex = Mutex()

    /**
     * IO scope for work that outlives its caller, such as closing a GATT after close() returns.
     */
    private val managerScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Looked up on each use; null on a device without Bluetooth.
     */
    private val bluetoothAdapter: BluetoothAdapter?
        get() = (context.getSystemService(Context.BLUETOOTH_SERVICE) as? android.bluetooth.BluetoothManager)?.adapter

    /** The connected robot, or null while no link is up. */
    fun getConnectedDevice(): BluetoothDevice? = if (isConnected()) currentDevice else null

    /**
     * Only Connected counts; a link still in Connecting does not.
     */
    fun isConnected(): Boolean = _connectionState.value is ConnectionState.Connected

    /**
     * Scans for advertising devices; with a manufacturerId only devices carrying data under that
     * company id pass. Throws IllegalStateException when Bluetooth is off.
     */
    @SuppressLint("MissingPermission")
    fun scanForDevices(silent: Boolean = false, manufacturerId: Int? = null): Flow<ScanResult> = callbackFlow {
        // Throwing inside callbackFlow ends the flow with this exception for the collector.
        val adapter = bluetoothAdapter
        if (adapter == null || !adapter.isEnabled) throw IllegalStateException("Bluetooth is turned off")
        val scanner = adapter.bluetoothLeScanner ?: throw IllegalStateException("Bluetooth LE scanner unavailable")

        // Only one scan runs at a time: the earlier scan's flow completes before this one starts.
        stopScanning()
        scanScope = this
        // Each scan gets its own map, so nothing from an earlier scan carries over.
        val callback: ScanCallback = MobotScanCallback(manufacturerId, this@BluetoothManager, ConcurrentHashMap(), this)
        // Low latency scans most often and uses the most power; the scan stops when the flow
        // closes.
        val settings = ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build()
        if (!silent) Log.d(TAG, "Starting scan (company id ${manufacturerId?.let { "0x" + it.toString(16) } ?: "any"})")
        // No filters are passed, so every advertiser reaches the callback, and the company-id
        // check happens there.
        scanner.startScan(null, settings, callback)

        awaitClose {
            // A newer scan may have replaced scanScope; clear it only if it is still this scan's.
            if (scanScope === this) scanScope = null
            // The platform refuses stopScan once the adapter is off; the scan has ended with it.
            if (adapter.isEnabled) scanner.stopScan(callback)
            if (!silent) Log.d(TAG, "Scan stopped")
        }
    }

    /** Ends the running scan; its flow completes. */
    fun stopScanning() {
        scanScope?.channel?.close()
        scanScope = null
    }

    fun hasValidMobotManufacturerData(
        scanRecord: ScanRecord?,
        companyId: Int = ManufacturerDataParser.MOBOT_COMPANY_ID
    ): Boolean = ManufacturerDataParser.hasValidMobotData(scanRecord, companyId)

    /** (raw bytes, device type, firmware version) of the record's data under companyId. */
    fun parseManufacturerData(
        scanRecord: ScanRecord?,
        companyId: Int = ManufacturerDataParser.MOBOT_COMPANY_ID
    ): Triple<ByteArray?, Int?, Int?> {
        val data = ManufacturerDataParser.parse(scanRecord, companyId)
        // With no matching data, all three values are null.
        return Triple(data?.rawData, data?.deviceType, data?.firmwareVersion)
    }

    /**
     * Connects to the device. The flow reports Connecting, Connected (after setup) or Error, and
     * later Disconnected; it stays open while the collector listens. The link outlives the
     * collector. Throws IllegalStateException when Bluetooth is off.
     */
    @SuppressLint("MissingPermission")
    fun connect(device: BluetoothDevice): Flow<ConnectionState> = callbackFlow {
        val adapter = bluetoothAdapter
        if (adapter == null || !adapter.isEnabled) throw IllegalStateException("Bluetooth is turned off")

        Log.d(TAG, "Connecting to ${device.address}")
        _connectionState.value = ConnectionState.Connecting
        trySend(ConnectionState.Connecting)

        // One link at a time: an older GATT (and any 133 retry it has pending) gives way.
        val callback = GattCallback(this@BluetoothManager, this, device)
        // Set before the old GATT is closed, so callbacks of the older link can tell they are no
        // longer current.
        activeCallback = callback
        bluetoothGatt?.close()
        // A setup flag left from the previous link must not carry into this one.
        isPerformingGattOperations = false
        // autoConnect false makes a direct connection attempt instead of waiting in the background
        // for the device.
        bluetoothGatt = device.connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE)

        // Cancelling the collector only stops the updates; the link ends through close().
        awaitClose { }
    }

    /** GattCallback saw the link come up: keep it and discover its services. */
    suspend fun completeConnection(gatt: BluetoothGatt, scope: ProducerScope<ConnectionState>) {
        // Replaces the GATT stored by connect() with the one the callback reports.
        bluetoothGatt = gatt
        currentDevice = gatt.device
        discoverServicesAfterDelay(gatt, this, scope)
    }

    /** The event notifications are on: announce the link as ready. */
    suspend fun handleDescriptorWrite(gatt: BluetoothGatt) {
        announceConnectionReady(gatt, this)
    }

    /** Drops the link (a 133 retry pending stands down too) and reports Disconnected. */
    @SuppressLint("MissingPermission")
    fun close() {
        // Cleared first, so a pending 133 retry sees it is no longer the active callback.
        activeCallback = null
        val gatt = bluetoothGatt
        // Cleared before disconnecting, so reads and writes from now on fail at once with "Not
        // connected".
        bluetoothGatt = null
        if (gatt != null) {
            gatt.disconnect()
            // The caller does not wait for the GATT to close.
            managerScope.launch { closeGattAfterDelay(gatt) }
        }
        isPerformingGattOperations = false
        // Set at once, without waiting for the platform's disconnect callback.
        _connectionState.value = ConnectionState.Disconnected
    }

    /** Reads one characteristic; throws when not connected, when it is missing or the read fails. */
    @SuppressLint("MissingPermission")
    suspend fun readCharacteristic(serviceUUID: UUID, characteristicUUID: UUID): ByteArray = gattMutex.withLock {
        // Looked up inside the lock, so the link is checked when this request's turn comes.
        val (gatt, characteristic) = findCharacteristic(serviceUUID, characteristicUUID)
        // A timeout cancels the waiting continuation and becomes an IOException.
        withTimeoutOrNull(GATT_OPERATION_TIMEOUT_MS) {
            suspendCancellableCoroutine { continuation ->
                readContinuation = continuation
                continuation.invokeOnCancellation(ReadCancellationHandler(this@BluetoothManager))
                // The identity check stops a continuation from being resumed twice if the callback
                // has already answered; a second resume throws.
                if (!gatt.readCharacteristic(characteristic) && readContinuation === continuation) {
                    readContinuation = null
                    continuation.resumeWithException(IOException("Read of $characteristicUUID not started"))
                }
            }
        } ?: throw IOException("Read of $characteristicUUID timed out")
    }

    /**
     * Writes one characteristic and waits for the robot's answer: true when it took the value,
     * false when it refused; throws when not connected or the characteristic is missing.
     */
    @SuppressLint("MissingPermission")
    suspend fun writeCharacteristic(serviceUuid: UUID, characteristicUuid: UUID, data: ByteArray): Boolean = gattMutex.withLock {
        val (gatt, characteristic) = findCharacteristic(serviceUuid, characteristicUuid)
        // A characteristic without PROPERTY_WRITE gets a write without response.
        val writeType = if (characteristic.properties and BluetoothGattCharacteristic.PROPERTY_WRITE != 0) {
            BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
        } else {
            BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
        }
        // A timeout returns false, the same as a refusal.
        withTimeoutOrNull(GATT_OPERATION_TIMEOUT_MS) {
            suspendCancellableCoroutine { continuation ->
                writeContinuation = continuation
                continuation.invokeOnCancellation { writeContinuation = null }
                // Android 13+ takes the value as an argument and returns a status code; older
                // versions read it from the characteristic.
                val started = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    gatt.writeCharacteristic(characteristic, data, writeType) == BluetoothStatusCodes.SUCCESS
                } else {
                    @Suppress("DEPRECATION")
                    characteristic.writeType = writeType
                    @Suppress("DEPRECATION")
                    characteristic.value = data
                    @Suppress("DEPRECATION")
                    gatt.writeCharacteristic(characteristic)
                }
                // A write that never started returns false rather than throwing.
                if (!started && writeContinuation === continuation) {
                    writeContinuation = null
                    continuation.resume(false)
                }
            }
        } ?: false
    }

    private fun findCharacteristic(serviceUuid: UUID, characteristicUuid: UUID): Pair<BluetoothGatt, BluetoothGattCharacteristic> {
        val gatt = bluetoothGatt
        // Needs both a GATT and the Connected state.
        if (gatt == null || !isConnected()) throw IllegalStateException("Not connected")
        val characteristic = gatt.getService(serviceUuid)?.getCharacteristic(characteristicUuid)
            ?: throw IllegalArgumentException("Characteristic $characteristicUuid not found in $serviceUuid")
        return gatt to characteristic
    }

    /** The robot's current mode id. */
    suspend fun readControlMode(): Result<Int> = runCatching {
        val bytes = readCharacteristic(BleUuids.MOBOT_CONTROL_SERVICE, BleUuids.CONTROL_MODE_CHAR)
        // Example: the bytes of "3" padded with NULs give 3; text that is not a number makes the
        // Result a failure.
        String(bytes, Charsets.UTF_8).replace("\u0000", "").trim().toInt()
    }

    /** Sends a mode; the robot answers with an event on characteristicData. */
    suspend fun setControlMode(mode: Int): Result<Unit> = runCatching {
        val written = writeCharacteristic(
            BleUuids.MOBOT_CONTROL_SERVICE,
            BleUuids.CONTROL_MODE_CHAR,
            mode.toString().toByteArray(Charsets.UTF_8)
        )
        // A refused write becomes a failed Result holding an IllegalStateException.
        check(written) { "Mode $mode refused" }
    }

    /** Starts (true) or stops (false) the uploaded action sequence. */
    suspend fun controlActionSequence(start: Boolean): Boolean =
        sendCommand(BleUuids.SEQUENCE_CONTROL_CHAR, byteArrayOf(if (start) 1 else 0))

    /** Uploads (actionId, duration in 500 ms units) steps. */
    suspend fun uploadActionSequence(loop: Boolean, actions: List<Pair<Int, Int>>): Boolean {
        // Example: loop on with actions (2, 4) and (5, 1) gives [1, 2, 2, 4, 5, 1]. Only the low 8
        // bits of the count, each id and each duration are sent.
        val data = ByteArray(2 + actions.size * 2)
        data[0] = if (loop) 1 else 0
        data[1] = actions.size.toByte()
        actions.forEachIndexed { index, (actionId, duration) ->
            data[2 + index * 2] = actionId.toByte()
            data[3 + index * 2] = duration.toByte()
        }
        return sendCommand(BleUuids.SEQUENCE_UPLOAD_CHAR, data)
    }

    /** Sends the pressed-note mask (bit 0 = C … bit 11 = B). */
    suspend fun sendPianoInput(bitmask: Int): Boolean =
        sendCommand(BleUuids.PIANO_INPUT_CHAR, byteArrayOf(bitmask.toByte(), (bitmask shr 8).toByte()))

    /**
     * Any failure, including no link, is logged and becomes false, so callers of the commands
     * never see an exception.
     */
    private suspend fun sendCommand(characteristicUuid: UUID, data: ByteArray): Boolean = try {
        writeCharacteristic(BleUuids.MOBOT_CONTROL_SERVICE, characteristicUuid, data)
    } catch (e: Exception) {
        Log.e(TAG, "Write to $characteristicUuid failed: ${e.message}")
        false
    }

    companion object {
        private const val TAG = "BluetoothManager"
        /**
         * A read or write gives up after 5 s and holds the GATT mutex until then.
         */
        private const val GATT_OPERATION_TIMEOUT_MS = 5000L
    }
}
