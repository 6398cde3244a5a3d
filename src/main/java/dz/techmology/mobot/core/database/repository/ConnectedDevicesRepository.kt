package dz.techmology.mobot.core.database.repository

import dz.techmology.mobot.core.database.dao.ConnectedDevicesDao
import dz.techmology.mobot.core.database.entity.ConnectedDeviceEntity
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow

/**
 * Repository for managing connected device data.
 * 
 * This class provides a clean API for accessing and manipulating connected
 * device data, abstracting the DAO operations from the rest of the app.
 * It handles the business logic of device management such as:
 * - Preventing duplicate device entries
 * - Managing auto-connect settings
 * - Tracking last connection times
 */
@Singleton
class ConnectedDevicesRepository @Inject constructor(
    private val dao: ConnectedDevicesDao
) {
    
    /**
     * Observe all connected devices.
     * @return Flow of connected devices
     */
    fun observeAllDevices(): Flow<List<ConnectedDeviceEntity>> {
        return dao.observeAllDevices()
    }
    
    /**
     * Get all connected devices.
     * @return List of all connected devices
     */
    suspend fun getAllDevices(): List<ConnectedDeviceEntity> {
        return dao.getAllDevices()
    }
    
    /**
     * Get a specific device by its address.
     * @param address The device address
     * @return Device entity if found, null otherwise
     */
    suspend fun getDeviceByAddress(address: String): ConnectedDeviceEntity? {
        return dao.getDeviceByAddress(address)
    }
    
    /**
     * Observe a specific device by address as a Flow.
     * @param address The device address to observe
     * @return Flow of the device entity
     */
    fun observeDeviceByAddress(address: String): Flow<ConnectedDeviceEntity?> {
        return dao.observeDeviceByAddress(address)
    }
    
    /**
     * Save or update a device connection.
     * If the device already exists, updates the connection timestamp and,
     * when changed, its name and device type.
     * If it's a new device, creates a new entry with the given settings.
     * 
     * @param address The device address
     * @param deviceName Optional device name
     * @param autoConnect Whether to auto-connect to this device
     * @param priority Device priority for auto-connect
     * @param color Custom color for device identification
     * @param deviceType Device type identifier; null keeps a saved device's type (1 for a new one)
     */
    suspend fun saveDevice(
        address: String,
        deviceName: String? = null,
        autoConnect: Boolean = false,
        priority: Int = 5,
        color: String? = "#3EB073",
        deviceType: Int? = null
    ) {
        // Read and write are separate DAO calls with no transaction here, so two concurrent saves
        // of a new address can both see null and both try to insert.
        val existingDevice = dao.getDeviceByAddress(address)
        
        // An existing row keeps its autoConnect, priority and color; those arguments only apply
        // when the row is first created.
        if (existingDevice != null) {
            // Update existing device - timestamp always, name and type only if changed
            dao.updateLastConnected(address, System.currentTimeMillis())
            // A null name means "unknown", so it never clears a stored name; only a different
            // non-null name overwrites it.
            if (deviceName != null && existingDevice.deviceName != deviceName) {
                dao.updateDeviceName(address, deviceName)
            }
            // Update device type if given and changed
            if (deviceType != null && existingDevice.deviceType != deviceType) {
                dao.updateDeviceType(address, deviceType)
            }
        } else {
            // Create new device entry
            val newDevice = ConnectedDeviceEntity(
                address = address,
                deviceName = deviceName,
                autoConnect = autoConnect,
                priority = priority,
                deviceType = deviceType ?: 1,
                color = color ?: "#3EB073",
                lastConnectedAt = System.currentTimeMillis(),
                createdAt = System.currentTimeMillis()
            )
            // Both timestamps read the clock separately, so createdAt may differ from
            // lastConnected by a millisecond or so.
            dao.insertDevice(newDevice)
        }
    }
    
    /**
     * Update the last connected timestamp for a device.
     * @param address The device address
     */
    suspend fun updateLastConnected(address: String) {
        // Stamps the current wall-clock time in epoch milliseconds; an unknown address matches no
        // row.
        dao.updateLastConnected(address, System.currentTimeMillis())
    }
    
    /**
     * Update auto-connect setting for a device.
     * @param address The device address
     * @param enabled Whether to auto-connect to this device
     */
    suspend fun setAutoConnect(address: String, enabled: Boolean) {
        dao.updateAutoConnect(address, enabled)
    }
    
    /**
     * Update priority for a device.
     * @param address The device address
     * @param priority Priority level
     */
    suspend fun setPriority(address: String, priority: Int) {
        dao.updatePriority(address, priority)
    }
    
    /**
     * Update motor configuration for a device.
     * @param address The device address
     * @param motorConfig Motor configuration identifier
     */
    suspend fun setMotorConfig(address: String, motorConfig: Int) {
        dao.updateMotorConfig(address, motorConfig)
    }
    
    /**
     * Update device type for a device.
     * @param address The device address
     * @param deviceType Device type identifier
     */
    suspend fun setDeviceType(address: String, deviceType: Int) {
        dao.updateDeviceType(address, deviceType)
    }
    
    /**
     * Update color for a device.
     * @param address The device address
     * @param color Hex color code
     */
    suspend fun setDeviceColor(address: String, color: String) {
        dao.updateColor(address, color)
    }
    
    /**
     * Update device name.
     * @param address The device address
     * @param deviceName New device name
     */
    suspend fun updateDeviceName(address: String, deviceName: String) {
        dao.updateDeviceName(address, deviceName)
    }
    
    /**
     * Delete a device from the database.
     * @param address The device address to delete
     */
    suspend fun deleteDevice(address: String) {
        dao.deleteDevice(address)
    }
    
    /**
     * Get the device marked for auto-connect, if any.
     * @return Auto-connect device entity, or null if none
     */
    suspend fun getAutoConnectDevice(): ConnectedDeviceEntity? {
        return dao.getAutoConnectDevice()
    }
    
    /**
     * Get the device with the highest priority.
     * @return Highest priority device entity, or null if no devices
     */
    suspend fun getHighestPriorityDevice(): ConnectedDeviceEntity? {
        return dao.getHighestPriorityDevice()
    }
    
    /**
     * Get the total number of connected devices.
     * @return Number of devices
     */
    suspend fun getDeviceCount(): Int {
        return dao.getDeviceCount()
    }
    
    /**
     * Check if any devices exist in the database.
     * @return True if at least one device exists, false otherwise
     */
    suspend fun hasDevices(): Boolean {
        // Counts rows rather than loading them; zero rows gives false.
        return dao.getDeviceCount() > 0
    }
    
    /**
     * Set all devices' priority to 1.
     */
    suspend fun setAllDevicesPriorityTo1() {
        dao.setAllDevicesPriorityTo1()
    }
    
    /**
     * Set a device's priority to 5 and all other devices to 1.
     * @param address The device address to prioritize
     */
    suspend fun setDevicePriorityTo5AndOthersTo1(address: String) {
        // Demote every device first, then raise this one, so exactly one device holds priority 5
        // when the address exists. If the address matches no row, all devices end at 1 and none is
        // 5.
        dao.setAllDevicesPriorityTo1()
        dao.updatePriority(address, 5)
    }
}
