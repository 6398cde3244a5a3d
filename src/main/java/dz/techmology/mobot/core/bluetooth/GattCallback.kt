/*
 * Receives the Android GATT callbacks for one BLE connection and turns them into ConnectionState
 * values. Each value goes both into the manager's _connectionState and into the ProducerScope of
 * the caller's flow. A good link from onConnectionStateChange goes to manager.completeConnection,
 * and a status 133 is retried; onServicesDiscovered and onMtuChanged then start setup coroutines.
 * proceedWithSetup reads the name and arms event notifications, and the device's confirmation
 * arrives in onDescriptorWrite. Reads and writes started by the manager finish here by resuming
 * manager.readContinuation and writeContinuation, and notifications are emitted on
 * manager._characteristicData. The manager's isPerformingGattOperations flag is shared: it is set
 * when service setup starts and cleared when setup ends, fails or the link drops.
 */
package dz.techmology.mobot.core.bluetooth

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.os.Build
import android.util.Log
import dz.techmology.mobot.core.bluetooth.BleUuids.CLIENT_CHARACTERISTIC_CONFIG
import dz.techmology.mobot.core.bluetooth.BleUuids.EVENT_NOTIFICATIONS_CHAR
import dz.techmology.mobot.core.bluetooth.BleUuids.MOBOT_CONFIG_SERVICE
import dz.techmology.mobot.core.bluetooth.BleUuids.MOBOT_NAME_CHAR
import dz.techmology.mobot.core.bluetooth.BleUuids.MOBOT_NOTIFICATION_SERVICE
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.launch

/**
 * One instance serves one device and is passed again to connectGatt on each 133 retry, so its
 * retry counter spans all attempts; manager.activeCallback tells it whether it still owns the
 * connection.
 */
class GattCallback(
    private val manager: BluetoothManager,
    private val scope: ProducerScope<ConnectionState>,
    private val device: BluetoothDevice
) : BluetoothGattCallback() {

    /**
     * Number of reconnects already made after status 133. With MAX_RETRIES_AFTER_133 = 2, the
     * first 133 moves it from 0 to 1 and retries, and the second moves it from 1 to 2 and retries.
     * The third finds 2 >= 2 and publishes Error, so there are at most three connect attempts in
     * total.
     */
    private var retriesAfter133 = 0

    @SuppressLint("MissingPermission")
    override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
        Log.d(TAG, "Connection state: status=$status newState=$newState device=${gatt.device.address}")

        // Status 133 is handled before newState is looked at, so a 133 arriving together with
        // STATE_CONNECTED or STATE_DISCONNECTED never reaches the when block below; a retry is
        // launched instead, and the error is published only once the retries are used up
        // (retryConnection), so callers that retry on Error (AutoConnectService) do not open a
        // second link meanwhile.
        if (status == 133) {
            Log.e(TAG, "GATT ERROR 133 - Connection failed, need to retry")

            // The retry suspends on delay, so it runs in its own coroutine on Dispatchers.IO
            // instead of holding the binder thread that delivers GATT callbacks.
            CoroutineScope(Dispatchers.IO).launch {
                retryConnection(gatt)
            }
            return
        }

        when (newState) {
            BluetoothProfile.STATE_CONNECTED -> {
                Log.d(TAG, "Connected! Device: ${gatt.device.address}")

                // completeConnection receives the ProducerScope so it can publish further states
                // itself; launching keeps its suspending work off the callback thread.
                CoroutineScope(Dispatchers.IO).launch {
                    manager.completeConnection(gatt, scope)
                }
            }

            BluetoothProfile.STATE_DISCONNECTED -> {
                Log.d(TAG, "Disconnected with status: $status")

                // Any disconnect, expected or not, clears the busy flag, so the flag does not stay
                // set after a setup that was cut off by the link going down.
                manager._connectionState.value = ConnectionState.Disconnected
                scope.trySend(ConnectionState.Disconnected)
                manager.isPerformingGattOperations = false
            }
        }
    }

    /**
     * After status 133: closes the failed GATT, waits and connects the same device again with
     * this callback, at most MAX_RETRIES_AFTER_133 times; then publishes the error. It stands
     * down when a newer connect() or close() has taken over the manager meanwhile.
     */
    @SuppressLint("MissingPermission")
    private suspend fun retryConnection(gatt: BluetoothGatt) {
        // The failed handle is closed first, even when this callback no longer owns the manager,
        // so every 133 releases its GATT client.
        gatt.close()
        if (manager.activeCallback !== this) return
        if (retriesAfter133 >= MAX_RETRIES_AFTER_133) {
            Log.e(TAG, "Giving up after $retriesAfter133 retries")
            manager._connectionState.value = ConnectionState.Error("Connection error 133 - device busy")
            scope.trySend(ConnectionState.Error("Connection error 133"))
            return
        }
        retriesAfter133++
        delay(RETRY_DELAY_AFTER_133_MS)
        // Checked again after the delay because connect() or close() may run during that second.
        if (manager.activeCallback !== this) return
        Log.d(TAG, "Retrying connection ($retriesAfter133 of $MAX_RETRIES_AFTER_133)")
        // The new handle replaces manager.bluetoothGatt and reports to this same callback.
        // autoConnect is false, so this is a direct connection attempt over LE.
        manager.bluetoothGatt = device.connectGatt(manager.context, false, this, BluetoothDevice.TRANSPORT_LE)
    }

    @SuppressLint("MissingPermission")
    override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
        Log.d(TAG, "Services discovered: status=$status")

        if (status == BluetoothGatt.GATT_SUCCESS) {
            Log.d(TAG, "Services discovered successfully!")

            gatt.services.forEach { service ->
                Log.d(TAG, "Service: ${service.uuid}")
                service.characteristics.forEach { char ->
                    Log.d(TAG, "  - Characteristic: ${char.uuid}")
                }
            }

            // Set flag to prevent concurrent operations
            manager.isPerformingGattOperations = true

            CoroutineScope(Dispatchers.IO).launch {
                startServiceSetup(gatt, this@GattCallback, device, manager, scope)
            }
        } else {
            Log.e(TAG, "Service discovery failed with status: $status")
            // A failed discovery ends setup: the error goes to both the state flow and the
            // caller's flow, and the busy flag is dropped.
            manager._connectionState.value = ConnectionState.Error("Service discovery failed")
            scope.trySend(ConnectionState.Error("Service discovery failed"))
            manager.isPerformingGattOperations = false
        }
    }

    @SuppressLint("MissingPermission")
    override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
        Log.d(TAG, "MTU changed: $mtu status=$status")

        // proceedWithSetup runs 400 ms after the MTU callback whatever the status, so a failed MTU
        // change still continues setup.
        CoroutineScope(Dispatchers.IO).launch {
            delay(400)
            proceedWithSetup(gatt, gatt.device)
        }
    }

    /**
     * Publishes Connected first, starts BleConnectionService and reads the name characteristic. It
     * then enables event notifications in two steps: setCharacteristicNotification for the local
     * stack and a CCCD write for the device. Connected is therefore already out before
     * notifications are confirmed; confirmation arrives later in onDescriptorWrite. The finally
     * block clears isPerformingGattOperations on every exit, including the early returns below.
     */
    @SuppressLint("MissingPermission")
    suspend fun proceedWithSetup(gatt: BluetoothGatt, device: BluetoothDevice) {
        try {
            Log.d(TAG, "Proceeding with connection setup...")

            // Update state and start notification service
            manager._connectionState.value = ConnectionState.Connected(device.name)
            scope.trySend(ConnectionState.Connected(device.name))

            BleConnectionService.start(manager.context)

            // Step 1: Read initial device info
            Log.d(TAG, "Reading initial device characteristics...")

            try {
                // Read device name
                delay(100)
                // readCharacteristic suspends until onCharacteristicRead resumes
                // manager.readContinuation, so a failed read surfaces here as an exception and
                // only skips the name.
                val nameBytes = manager.readCharacteristic(
                    MOBOT_CONFIG_SERVICE,
                    MOBOT_NAME_CHAR
                )
                // Zero bytes from padding are removed before trimming; for example the bytes of
                // "Mo" followed by two 0x00 give "Mo". The result is only logged.
                val deviceName = String(nameBytes).replace("\u0000", "").trim()
                Log.d(TAG, "Device name: $deviceName")
            } catch (e: Exception) {
                Log.w(TAG, "Could not read device name: ${e.message}")
            }

            // Give extra time before enabling notifications
            delay(600)
            Log.d(TAG, "Initial characteristics read complete, now enabling notifications...")

            // Step 2: Enable notifications for EVENT characteristic
            val notifyService = gatt.getService(MOBOT_NOTIFICATION_SERVICE)
            // A missing service and a missing characteristic both end at the null check below,
            // which returns without an error state; finally still clears the busy flag.
            val eventChar = notifyService?.getCharacteristic(EVENT_NOTIFICATIONS_CHAR)

            if (eventChar == null) {
                Log.w(TAG, "Event notifications characteristic not found")
                return
            }

            Log.d(TAG, "Enabling event notifications")

            // Step 2a: Enable locally
            val localSuccess = gatt.setCharacteristicNotification(eventChar, true)
            Log.d(TAG, "Local notification enabled: $localSuccess")

            // Here only _connectionState gets the error; nothing is sent to the caller's scope,
            // which still holds the earlier Connected.
            if (!localSuccess) {
                Log.e(TAG, "Failed to enable local notifications!")
                manager._connectionState.value = ConnectionState.Error("Failed to enable notifications")
                return
            }

            delay(150)

            // Step 2b: Write descriptor to enable notifications on device
            val descriptor = eventChar.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG)

            if (descriptor != null) {
                Log.d(TAG, "Writing notification descriptor...")

                // Android 13 added a writeDescriptor overload that takes the value and returns an
                // Int status, while older versions set descriptor.value and return a Boolean.
                // Either result only says whether the write was queued; the outcome comes in
                // onDescriptorWrite.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // New API (Android 13+)
                    val result = gatt.writeDescriptor(
                        descriptor,
                        BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    )
                    Log.d(TAG, "Event notifications descriptor write initiated (API 33+): status=$result")
                    if (result != BluetoothGatt.GATT_SUCCESS) {
                        Log.e(TAG, "Failed to write descriptor! Status: $result")
                        manager._connectionState.value = ConnectionState.Error("Failed to enable notifications: $result")
                    }
                } else {
                    // Legacy API (Android < 13)
                    @Suppress("DEPRECATION")
                    descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    @Suppress("DEPRECATION")
                    val legacyResult = gatt.writeDescriptor(descriptor)
                    Log.d(TAG, "Event notifications descriptor write initiated (API < 33): $legacyResult")
                    if (!legacyResult) {
                        Log.e(TAG, "Failed to write descriptor!")
                        manager._connectionState.value = ConnectionState.Error("Failed to enable notifications")
                    }
                }
            } else {
                Log.w(TAG, "CCCD descriptor not found for event notifications")
            }

        } catch (e: Exception) {
            // Unlike the failures handled inline above, an exception reaches both the state flow
            // and the caller's flow.
            Log.e(TAG, "Error during initial setup", e)
            val errorMsg = e.message ?: "Setup error"
            manager._connectionState.value = ConnectionState.Error(errorMsg)
            scope.trySend(ConnectionState.Error(errorMsg))
        } finally {
            // Release the lock
            manager.isPerformingGattOperations = false
        }
    }

    @SuppressLint("MissingPermission")
    override fun onDescriptorWrite(
        gatt: BluetoothGatt,
        descriptor: BluetoothGattDescriptor,
        status: Int
    ) {
        Log.d(TAG, "=== DESCRIPTOR WRITE CALLBACK ===")
        Log.d(TAG, "Descriptor: ${descriptor.uuid}")
        Log.d(TAG, "Characteristic: ${descriptor.characteristic.uuid}")
        Log.d(TAG, "Status: $status (${if (status == BluetoothGatt.GATT_SUCCESS) "SUCCESS" else "FAILED"})")

        // Any successful descriptor write, whichever descriptor it was, continues to
        // manager.handleDescriptorWrite. A failure updates _connectionState only.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Log.d(TAG, "✓ Notifications descriptor write successful!")

            CoroutineScope(Dispatchers.IO).launch {
                manager.handleDescriptorWrite(gatt)
            }
        } else {
            Log.e(TAG, "✗ Failed to enable notifications, status: $status")
            manager._connectionState.value = ConnectionState.Error("Failed to enable notifications: $status")
        }
    }

    // Modern API for characteristic read (Android 13+)
    @SuppressLint("MissingPermission")
    override fun onCharacteristicRead(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic,
        value: ByteArray,
        status: Int
    ) {
        Log.d(TAG, "onCharacteristicRead: ${characteristic.uuid} status=$status")

        if (status == BluetoothGatt.GATT_SUCCESS) {
            // The result goes to the single pending continuation, not matched by UUID. Clearing it
            // afterwards means a later stray callback finds null and does nothing.
            manager.readContinuation?.resume(value)
        } else {
            manager.readContinuation?.resumeWithException(Exception("Read failed with status: $status"))
        }
        manager.readContinuation = null
    }

    /**
     * Called on Android below 13 instead of the overload above; characteristic.value holds the
     * data read, and a null value becomes an exception for the waiting reader.
     */
    @Deprecated("Deprecated in API 33")
    @SuppressLint("MissingPermission")
    override fun onCharacteristicRead(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic,
        status: Int
    ) {
        Log.d(TAG, "onCharacteristicRead (deprecated): ${characteristic.uuid} status=$status")

        if (status == BluetoothGatt.GATT_SUCCESS) {
            @Suppress("DEPRECATION")
            val value = characteristic.value
            if (value != null) {
                manager.readContinuation?.resume(value)
            } else {
                manager.readContinuation?.resumeWithException(Exception("Read returned null"))
            }
        } else {
            manager.readContinuation?.resumeWithException(Exception("Read failed with status: $status"))
        }
        manager.readContinuation = null
    }

    override fun onCharacteristicWrite(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic,
        status: Int
    ) {
        Log.d(TAG, "onCharacteristicWrite: ${characteristic.uuid} status=$status")
        // The waiting writer gets true only for GATT_SUCCESS; any other status becomes false, not
        // an exception.
        manager.writeContinuation?.resume(status == BluetoothGatt.GATT_SUCCESS)
        manager.writeContinuation = null
    }

    // Modern API for characteristic change (Android 13+)
    override fun onCharacteristicChanged(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic,
        value: ByteArray
    ) {
        val timestamp = System.currentTimeMillis()

        // Bytes print as two-digit unsigned hex: a byte of -1 shows as FF here, and below as 255
        // unsigned and -1 signed.
        val hexBytes = value.joinToString(" ") { byte ->
            String.format("%02X", byte)
        }

        Log.e(TAG, "╔═══════════════════════════════════════════════════════════════")
        Log.e(TAG, "║ NOTIFICATION RECEIVED @ $timestamp")
        Log.e(TAG, "╠═══════════════════════════════════════════════════════════════")
        Log.e(TAG, "║ Characteristic UUID: ${characteristic.uuid}")
        Log.e(TAG, "║ Raw bytes (hex):     $hexBytes")
        Log.e(TAG, "║ Byte count:          ${value.size}")
        Log.e(TAG, "║ Each byte:")

        value.forEachIndexed { index, byte ->
            val unsigned = byte.toInt() and 0xFF
            val signed = byte.toInt()
            val hex = String.format("%02X", byte)
            Log.e(TAG, "║   [$index] = 0x$hex ($unsigned decimal) ($signed signed)")
        }

        if (value.isNotEmpty()) {
            // The first byte is read as an event type and the rest as payload; for example 01 05
            // gives type 1, MODE_CHANGED, with payload [05]. This parsing only feeds the log, and
            // the full array, type byte included, is emitted unchanged.
            val eventType = value[0]. toInt() and 0xFF
            val payload = if (value.size > 1) {
                value.copyOfRange(1, value.size)
            } else {
                byteArrayOf()
            }

            val payloadHex = payload.joinToString(" ") { byte ->
                String.format("%02X", byte)
            }

            val eventName = when (eventType) {
                1 -> "MODE_CHANGED"
                2 -> "CONNECTED"
                34 -> "CHANGING_WITHOUT_RESTART"
                35 -> "CHANGING_WITH_RESTART"
                255 -> "ERROR"
                else -> "UNKNOWN"
            }

            Log.e(TAG, "║")
            Log.e(TAG, "║ PARSED AS EVENT:")
            Log.e(TAG, "║   Event Type:    $eventType (0x${String.format("%02X", eventType)})")
            Log.e(TAG, "║   Payload:       [$payloadHex] (${payload.size} bytes)")
            Log.e(TAG, "║   Event Name:    $eventName")

            if (payload.isNotEmpty()) {
                Log.e(TAG, "║   Payload values:")
                payload.forEachIndexed { index, byte ->
                    val unsigned = byte.toInt() and 0xFF
                    val hex = String.format("%02X", byte)
                    Log.e(TAG, "║     [$index] = 0x$hex ($unsigned decimal)")
                }
            }
        }

        Log.e(TAG, "╚═══════════════════════════════════════════════════════════════")

        // tryEmit does not suspend on the callback thread; whether a value can be dropped depends
        // on how _characteristicData is buffered.
        manager._characteristicData.tryEmit(value)
    }


    @Deprecated("Deprecated in API 33")
    override fun onCharacteristicChanged(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic
    ) {
        // Used on Android below 13; a null value is skipped without logging.
        @Suppress("DEPRECATION")
        val value = characteristic.value
        if (value != null) {
            Log.d(TAG, "onCharacteristicChanged (deprecated): ${characteristic.uuid}")
            manager._characteristicData.tryEmit(value)
        }
    }

    companion object {
        private const val TAG = "BluetoothManager"
        /**
         * Two retries with 1000 ms between them give a busy device about two extra seconds before
         * Error is published.
         */
        private const val MAX_RETRIES_AFTER_133 = 2
        private const val RETRY_DELAY_AFTER_133_MS = 1000L
    }

}
