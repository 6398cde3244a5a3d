/*
 * Keeps the robot's state in volatile fields and mirrors it into the GATT characteristics through
 * publish after every write. install must run before any connection, because adapter and device
 * are set only there. Each connectGatt gets a new Link that sits between the shadow and the app's
 * callback. All instances share one daemon radio thread, so delayed link answers and events from
 * every robot run in the order they are due.
 */
package dz.techmology.mobot.stubs

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import dz.techmology.mobot.core.bluetooth.BleUuids
import java.util.UUID
import java.util.WeakHashMap
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothAdapter
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowBluetoothGatt
import org.robolectric.shadows.ShadowBluetoothLeScanner

/**
 * Test stand-in for the Mobot BLE robot (the real robot cannot be had here). It lives behind
 * Robolectric's own Bluetooth shadows, so the app reaches it through the real adapter: it
 * advertises as a Mobot (company id 0x0F63, [device type, firmware]) to the LE scanner, accepts
 * GATT connections made with BluetoothDevice.connectGatt, serves the BleUuids services (with the
 * characteristics below that the app names as literals) from the values it holds, records every
 * write and applies it to its state, and answers mode writes with
 * event notifications ([0x22, mode] then [0x01, mode]; [0x23, mode] and a reboot when
 * restartOnModeChange; [0xFF, 1] for a mode its type lacks).
 *
 *     val robot = FakeMobot("AA:BB:CC:DD:EE:01", deviceType = 1).install()
 *
 * Robot-side events (link up, notifications) arrive on the robot's own radio thread, a little
 * later, as from a real radio; GATT answers come from the shadows at once.
 */
class FakeMobot(
    val address: String,
    val deviceType: Int = 1,
    val firmwareVersion: Int = 0x12,
    name: String = "Mobot-" + address.takeLast(5).replace(":", ""),
) {
    /** One write the app made: characteristic and bytes. */
    data class Write(val characteristic: UUID, val value: ByteArray)

    @Volatile var name: String = name
        private set
    @Volatile var controlMode: Int = 0
        private set
    @Volatile var batteryLevel: Int = 87
        set(value) { field = value; publish() }
    @Volatile var motorConfig: Int = 0
        private set
    @Volatile var rgbMode: Int = 0
        private set
    @Volatile var gamepadPacket: ByteArray? = null
        private set
    @Volatile var pianoMask: Int = 0
        private set
    @Volatile var sequence: List<Pair<Int, Int>> = emptyList()
        private set
    @Volatile var sequenceLoop: Boolean = false
        private set
    @Volatile var sequenceRunning: Boolean = false
        private set

    /** When true a mode change is announced with 0x23, then the robot reboots (the link drops). */
    @Volatile var restartOnModeChange: Boolean = false

    private val writeLog = mutableListOf<Write>()
    val writes: List<Write> get() = synchronized(writeLog) { writeLog.toList() }
    fun writesTo(characteristic: UUID): List<ByteArray> = writes.filter { it.characteristic == characteristic }.map { it.value }

    /** connectGatt calls that reached the robot. */
    @Volatile var connectionAttempts: Int = 0
        private set
    val isConnected: Boolean get() = link?.open == true
    val notificationsEnabled: Boolean get() = link?.let { it.open && it.notifying } == true

    /** The next [count] connection attempts fail with status 133, as from a busy radio. */
    fun refuseConnections(count: Int) { refusals = count }

    @Volatile private var refusals = 0
    @Volatile private var link: Link? = null
    @Volatile private var rebootingUntil = 0L
    private lateinit var adapter: BluetoothAdapter
    private lateinit var device: BluetoothDevice

    // --- GATT table ---------------------------------------------------------------------------
    private val chars = mutableMapOf<UUID, BluetoothGattCharacteristic>()
    private val eventChar: BluetoothGattCharacteristic
    private val services: List<BluetoothGattService>

    init {
        val read = BluetoothGattCharacteristic.PROPERTY_READ
        val write = BluetoothGattCharacteristic.PROPERTY_WRITE
        val writeNoResponse = BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
        fun service(uuid: UUID, vararg characteristics: Pair<UUID, Int>) =
            BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
                characteristics.forEach { (charUuid, properties) ->
                    val characteristic = BluetoothGattCharacteristic(
                        charUuid, properties,
                        BluetoothGattCharacteristic.PERMISSION_READ or BluetoothGattCharacteristic.PERMISSION_WRITE,
                    )
                    chars[charUuid] = characteristic
                    addCharacteristic(characteristic)
                }
            }
        services = listOf(
            service(
                BleUuids.DEVICE_INFO_SERVICE,
                MANUFACTURER_NAME_CHAR to read, MODEL_NUMBER_CHAR to read,
                SERIAL_NUMBER_CHAR to read, FIRMWARE_REVISION_CHAR to read,
            ),
            service(BleUuids.MOBOT_CONFIG_SERVICE, MOTOR_CONFIG_CHAR to (read or write), BleUuids.MOBOT_NAME_CHAR to (read or write)),
            service(
                BleUuids.MOBOT_CONTROL_SERVICE,
                COMMAND_CHAR to writeNoResponse, RGB_MODE_CHAR to (read or write),
                BleUuids.CONTROL_MODE_CHAR to (read or write), BleUuids.SEQUENCE_UPLOAD_CHAR to write,
                BleUuids.SEQUENCE_CONTROL_CHAR to write, BleUuids.PIANO_INPUT_CHAR to writeNoResponse,
            ),
            service(BleUuids.MOBOT_TELEMETRY_SERVICE, BleUuids.BATTERY_LEVEL_CHAR to read),
            service(BleUuids.MOBOT_NOTIFICATION_SERVICE, BleUuids.EVENT_NOTIFICATIONS_CHAR to BluetoothGattCharacteristic.PROPERTY_NOTIFY),
        )
        eventChar = chars.getValue(BleUuids.EVENT_NOTIFICATIONS_CHAR)
        eventChar.addDescriptor(
            BluetoothGattDescriptor(
                BleUuids.CLIENT_CHARACTERISTIC_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ or BluetoothGattDescriptor.PERMISSION_WRITE,
            )
        )
        value(MANUFACTURER_NAME_CHAR, "Techmology".toByteArray())
        value(MODEL_NUMBER_CHAR, "Mobot V$deviceType".toByteArray())
        value(SERIAL_NUMBER_CHAR, address.replace(":", "").toByteArray())
        value(FIRMWARE_REVISION_CHAR, "${firmwareVersion shr 4}.${firmwareVersion and 0x0F}".toByteArray())
        publish()
    }

    @Suppress("DEPRECATION")
    private fun value(uuid: UUID, bytes: ByteArray) { chars.getValue(uuid).value = bytes }

    /** Puts the state into the characteristics the app reads. */
    private fun publish() {
        value(BleUuids.MOBOT_NAME_CHAR, name.toByteArray().copyOf(NAME_LENGTH))
        value(MOTOR_CONFIG_CHAR, byteArrayOf(motorConfig.toByte()))
        value(RGB_MODE_CHAR, byteArrayOf(rgbMode.toByte()))
        value(BleUuids.CONTROL_MODE_CHAR, controlMode.toString().toByteArray())
        value(BleUuids.BATTERY_LEVEL_CHAR, byteArrayOf(batteryLevel.toByte()))
    }

    // --- Install: advertise to the scanner, accept connections -----------------------------------
    /** Makes the robot discoverable and connectable; turns the phone's Bluetooth on (Robolectric starts with it off). */
    fun install(context: Context = RuntimeEnvironment.getApplication()): FakeMobot {
        adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        if (!adapter.isEnabled) setBluetoothEnabled(true, context)
        device = adapter.getRemoteDevice(address)
        val shadowDevice = Shadow.extract<ShadowBluetoothDevice>(device)
        shadowDevice.setName(name)
        shadowDevice.setGattConnectionInterceptor { gatt -> onNewGatt(gatt) }

        val scanner = checkNotNull(adapter.bluetoothLeScanner) { "No LE scanner" }
        val shadowScanner = Shadow.extract<ShadowBluetoothLeScanner>(scanner)
        val advertisement = advertisement()
        shadowScanner.addScanResult(advertisement)
        shadowScanner.activeScans
            .filter { scan -> scan.scanFilters().isNullOrEmpty() || scan.scanFilters().any { it.matches(advertisement) } }
            .forEach { it.scanCallback()?.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement) }

        synchronized(installed) { installed.getOrPut(context.applicationContext) { mutableListOf() }.add(this) }
        return this
    }

    /** Flags, complete local name and manufacturer data 0x0F63 (little-endian) [type, firmware]. */
    private fun advertisement(): ScanResult {
        val nameBytes = name.toByteArray()
        val bytes = byteArrayOf(2, 0x01, 0x06) +
            byteArrayOf((nameBytes.size + 1).toByte(), 0x09) + nameBytes +
            byteArrayOf(5, 0xFF.toByte(), (COMPANY_ID and 0xFF).toByte(), (COMPANY_ID shr 8).toByte(),
                deviceType.toByte(), firmwareVersion.toByte())
        return ScanResult(device, ScanRecord.parseFromBytes(bytes), -55, SystemClock.elapsedRealtimeNanos())
    }

    private fun onNewGatt(gatt: BluetoothGatt) {
        connectionAttempts++
        val shadow = Shadow.extract<ShadowBluetoothGatt>(gatt)
        val newLink = Link(gatt, shadow.gattCallback)
        shadow.setGattCallback(newLink)
        services.forEach(shadow::addDiscoverableService)
        shadow.allowCharacteristicNotification(eventChar)
        val wait = maxOf(LINK_DELAY_MS, rebootingUntil - System.currentTimeMillis())
        radio.schedule({ answerConnection(newLink) }, wait, TimeUnit.MILLISECONDS)
    }

    private fun answerConnection(newLink: Link) {
        if (newLink.shadow.isClosed) return
        if (refusals > 0 || !adapter.isEnabled) {
            if (refusals > 0) refusals--
            newLink.app.onConnectionStateChange(newLink.gatt, GATT_ERROR_133, BluetoothProfile.STATE_DISCONNECTED)
            return
        }
        link?.takeIf { it.open }?.shadow?.notifyDisconnection(address)
        link = newLink
        newLink.shadow.notifyConnection(address)
    }

    /** The robot ends the link (out of range, powered off): the app gets STATE_DISCONNECTED. */
    fun dropLink() {
        link?.takeIf { it.open }?.shadow?.notifyDisconnection(address)
    }

    /** Sends one event notification [type, payload...] if the app has notifications on. */
    fun sendEvent(type: Int, vararg payload: Int) {
        val current = link ?: return
        if (!current.open || !current.notifying) return
        val bytes = byteArrayOf(type.toByte()) + payload.map { it.toByte() }.toByteArray()
        @Suppress("DEPRECATION")
        eventChar.value = bytes
        current.app.onCharacteristicChanged(current.gatt, eventChar, bytes)
    }

    private fun later(delayMs: Long, action: () -> Unit) {
        radio.schedule(action, delayMs, TimeUnit.MILLISECONDS)
    }

    // --- What the robot does with a write ---------------------------------------------------------
    private fun onWrite(uuid: UUID, value: ByteArray) {
        synchronized(writeLog) { writeLog += Write(uuid, value) }
        val byte0 = value.getOrNull(0)?.toInt()?.and(0xFF) ?: 0
        when (uuid) {
            BleUuids.MOBOT_NAME_CHAR -> name = String(value).replace("\u0000", "").trim().ifEmpty { name }
                .also { Shadow.extract<ShadowBluetoothDevice>(device).setName(it) }
            MOTOR_CONFIG_CHAR -> motorConfig = byte0 and 0x03
            RGB_MODE_CHAR -> rgbMode = byte0
            COMMAND_CHAR -> gamepadPacket = value
            BleUuids.PIANO_INPUT_CHAR -> pianoMask = (byte0 or (((value.getOrNull(1)?.toInt() ?: 0) and 0xFF) shl 8)) and 0x0FFF
            BleUuids.SEQUENCE_UPLOAD_CHAR -> {
                sequenceLoop = byte0 == 1
                val count = value.getOrNull(1)?.toInt() ?: 0
                sequence = (0 until count).mapNotNull { i ->
                    val id = value.getOrNull(2 + i * 2) ?: return@mapNotNull null
                    val duration = value.getOrNull(3 + i * 2) ?: return@mapNotNull null
                    (id.toInt() and 0xFF) to (duration.toInt() and 0xFF)
                }
                sequenceRunning = false
            }
            BleUuids.SEQUENCE_CONTROL_CHAR -> sequenceRunning = byte0 == 1 && sequence.isNotEmpty()
            BleUuids.CONTROL_MODE_CHAR -> onModeWrite(String(value).trim().toIntOrNull())
        }
        publish()
    }

    private fun onModeWrite(mode: Int?) {
        val modeCount = if (deviceType == 2) 3 else 5
        when {
            mode == null || mode !in 0 until modeCount -> later(EVENT_DELAY_MS) { sendEvent(0xFF, 0x01) }
            mode == controlMode -> later(EVENT_DELAY_MS) { sendEvent(0x01, mode) }
            restartOnModeChange -> {
                later(EVENT_DELAY_MS) { sendEvent(0x23, mode) }
                later(EVENT_DELAY_MS * 3) {
                    rebootingUntil = System.currentTimeMillis() + REBOOT_MS
                    controlMode = mode
                    publish()
                    dropLink()
                }
            }
            else -> {
                controlMode = mode
                later(EVENT_DELAY_MS) { sendEvent(0x22, mode) }
                later(EVENT_DELAY_MS * 2) { sendEvent(0x01, mode) }
            }
        }
    }

    /** One app connection: passes the shadows' callbacks on to the app and lets the robot see them. */
    private inner class Link(val gatt: BluetoothGatt, val app: BluetoothGattCallback) : BluetoothGattCallback() {
        @Volatile var up = false
        @Volatile var notifying = false
        val shadow: ShadowBluetoothGatt get() = Shadow.extract(gatt)
        val open: Boolean get() = up && !shadow.isClosed

        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            up = newState == BluetoothProfile.STATE_CONNECTED
            if (!up) notifying = false
            app.onConnectionStateChange(gatt, status, newState)
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) = app.onServicesDiscovered(gatt, status)

        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) = app.onMtuChanged(gatt, minOf(mtu, MAX_MTU), status)

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            if (!open) return
            @Suppress("DEPRECATION")
            if (descriptor.uuid == BleUuids.CLIENT_CHARACTERISTIC_CONFIG) {
                notifying = descriptor.value.contentEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
            }
            app.onDescriptorWrite(gatt, descriptor, status)
        }

        override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray, status: Int) {
            if (open) app.onCharacteristicRead(gatt, characteristic, value, status)
        }

        @Deprecated("Deprecated in API 33")
        override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            @Suppress("DEPRECATION")
            if (open) app.onCharacteristicRead(gatt, characteristic, status)
        }

        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            if (!open) return
            @Suppress("DEPRECATION")
            onWrite(characteristic.uuid, characteristic.value.copyOf())
            app.onCharacteristicWrite(gatt, characteristic, status)
        }
    }

    companion object {
        const val COMPANY_ID = 0x0F63

        // Device Information Service
        val MANUFACTURER_NAME_CHAR: UUID = UUID.fromString("00002A29-0000-1000-8000-00805F9B34FB")
        val MODEL_NUMBER_CHAR: UUID = UUID.fromString("00002A24-0000-1000-8000-00805F9B34FB")
        val SERIAL_NUMBER_CHAR: UUID = UUID.fromString("00002A25-0000-1000-8000-00805F9B34FB")
        val FIRMWARE_REVISION_CHAR: UUID = UUID.fromString("00002A26-0000-1000-8000-00805F9B34FB")

        // Configuration: the motor inversion bits (0x01 left, 0x02 right)
        val MOTOR_CONFIG_CHAR: UUID = UUID.fromString("7cf4052e-d50c-11f0-a29b-770cce794b36")

        // Control: the gamepad packet, and the RGB LED mode in one byte
        val COMMAND_CHAR: UUID = UUID.fromString("6a535230-d50c-11f0-8aa6-6792ba9e3ea1")
        val RGB_MODE_CHAR: UUID = UUID.fromString("646170ba-efa5-11f0-a384-8373b8fde127")
        private const val GATT_ERROR_133 = 133
        private const val NAME_LENGTH = 20
        private const val MAX_MTU = 247
        private const val LINK_DELAY_MS = 50L
        private const val EVENT_DELAY_MS = 30L
        private const val REBOOT_MS = 500L

        private val radio = Executors.newSingleThreadScheduledExecutor { runnable ->
            Thread(runnable, "FakeMobot radio").apply { isDaemon = true }
        }
        private val installed = WeakHashMap<Context, MutableList<FakeMobot>>()

        /**
         * Turns the phone's Bluetooth on or off as the system does: the adapter state changes, the
         * installed robots' links drop, and ACTION_STATE_CHANGED is broadcast.
         */
        fun setBluetoothEnabled(enabled: Boolean, context: Context = RuntimeEnvironment.getApplication()) {
            val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
            val previous = adapter.state
            Shadow.extract<ShadowBluetoothAdapter>(adapter).setEnabled(enabled)
            if (!enabled) synchronized(installed) { installed[context.applicationContext]?.toList() }?.forEach { it.dropLink() }
            context.sendBroadcast(
                Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                    .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, previous)
                    .putExtra(BluetoothAdapter.EXTRA_STATE, adapter.state)
            )
        }
    }
}
