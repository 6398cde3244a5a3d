/*
 * Reads the robot's name from a BLE characteristic after a short pause and keeps the stored device
 * record in step with it. readDeviceInfo does the read, turns the bytes into a cleaned string and
 * passes it to updateDeviceName. updateDeviceName writes to the repository only when a stored
 * record exists and its name differs. Read and database failures are logged and not rethrown, so
 * the caller still gets a DeviceInfo.
 */
package dz.techmology.mobot.core.bluetooth

import android.util.Log
import dz.techmology.mobot.core.database.repository.ConnectedDevicesRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

@Singleton
class DeviceInfoReader @Inject constructor(
    private val bluetoothManager: BluetoothManager,
    private val devicesRepository: ConnectedDevicesRepository
) {
    
    companion object {
        private const val TAG = "DeviceInfoReader"
    }
    
    /**
     * Read the device name characteristic and sync it with the database
     */
    suspend fun readDeviceInfo(deviceAddress: String, scope: CoroutineScope): DeviceInfo {
        Log.d(TAG, "=== READING DEVICE INFO ===")
        Log.d(TAG, "Device address: $deviceAddress")
        
        // Short delay before reading
        delay(200)
        
        // Starts with default fields and stays that way if the read throws, so a failed read
        // returns an empty DeviceInfo instead of an error.
        var info = DeviceInfo()
        
        try {
            Log.d(TAG, "Reading device name...")
            val nameBytes = bluetoothManager.readCharacteristic(
                BleUuids.MOBOT_CONFIG_SERVICE,
                BleUuids.MOBOT_NAME_CHAR
            )
            
            // Decodes as UTF-8, removes every NUL padding character anywhere in the string, then
            // trims whitespace; for example, bytes for "Mobot\0\0" become "Mobot".
            val deviceName = String(nameBytes, Charsets.UTF_8).replace("\u0000", "").trim()
            Log.d(TAG, "✓ Device name: '$deviceName'")
            info = info.copy(deviceName = deviceName)
            
            // Sync with database - update if name changed
            updateDeviceName(deviceAddress, deviceName)
            
        } catch (e: Exception) {
            Log.w(TAG, "Could not read device name: ${e.message}")
        }
        
        Log.d(TAG, "=== DEVICE INFO READ COMPLETE ===")
        
        return info
    }
    
    /**
     * Update device name in database if it changed
     */
    private suspend fun updateDeviceName(deviceAddress: String, newName: String) {
        try {
            // Check if device exists in database
            val device = devicesRepository.getDeviceByAddress(deviceAddress)
            
            // No record is created here, so a name is stored only for devices already saved by
            // other code.
            if (device == null) {
                Log.w(TAG, "Device not in database yet: $deviceAddress")
                return
            }
            
            // Only update if name changed
            if (device.deviceName != newName) {
                Log.d(TAG, "Device name changed: '${device.deviceName}' -> '$newName'")
                devicesRepository.updateDeviceName(deviceAddress, newName)
                Log.d(TAG, "✓ Database updated with new device name")
            } else {
                Log.d(TAG, "Device name unchanged: '$newName'")
            }
            
        } catch (e: Exception) {
            // Database errors stop here, so readDeviceInfo still returns the name it read.
            Log.e(TAG, "Failed to update device name in database", e)
        }
    }
}
