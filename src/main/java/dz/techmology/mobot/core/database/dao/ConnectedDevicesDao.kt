package dz.techmology.mobot.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import dz.techmology.mobot.core.database.entity.ConnectedDeviceEntity
import kotlinx.coroutines.flow.Flow

/**
 * DAO for connected devices operations
 */
@Dao
interface ConnectedDevicesDao {
    // Insert or update a device
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertDevice(device: ConnectedDeviceEntity): Long
    
    // Update a device
    @Update
    suspend fun updateDevice(device: ConnectedDeviceEntity)
    
    // Get a device by address
    @Query("SELECT * FROM connected_devices WHERE address = :address")
    suspend fun getDeviceByAddress(address: String): ConnectedDeviceEntity?
    
    // Observe a device by address
    @Query("SELECT * FROM connected_devices WHERE address = :address")
    fun observeDeviceByAddress(address: String): Flow<ConnectedDeviceEntity?>
    
    // Get all devices
    @Query("SELECT * FROM connected_devices ORDER BY priority DESC, last_connected_at DESC")
    suspend fun getAllDevices(): List<ConnectedDeviceEntity>
    
    // Observe all devices
    @Query("SELECT * FROM connected_devices ORDER BY priority DESC, last_connected_at DESC")
    fun observeAllDevices(): Flow<List<ConnectedDeviceEntity>>
    
    // Delete a device by address
    @Query("DELETE FROM connected_devices WHERE address = :address")
    suspend fun deleteDevice(address: String)
    
    // Delete all devices
    @Query("DELETE FROM connected_devices")
    suspend fun deleteAllDevices()
    
    // Get device with highest priority for auto-connect
    @Query("SELECT * FROM connected_devices WHERE auto_connect = 1 ORDER BY priority DESC, last_connected_at DESC LIMIT 1")
    suspend fun getAutoConnectDevice(): ConnectedDeviceEntity?
    
    // Get the device with highest priority overall
    @Query("SELECT * FROM connected_devices ORDER BY priority DESC, last_connected_at DESC LIMIT 1")
    suspend fun getHighestPriorityDevice(): ConnectedDeviceEntity?
    
    // Update device name
    @Query("UPDATE connected_devices SET device_name = :deviceName WHERE address = :address")
    suspend fun updateDeviceName(address: String, deviceName: String?)
    
    // Update device color
    @Query("UPDATE connected_devices SET color = :color WHERE address = :address")
    suspend fun updateColor(address: String, color: String)
    
    // Update auto connect setting
    @Query("UPDATE connected_devices SET auto_connect = :enabled WHERE address = :address")
    suspend fun updateAutoConnect(address: String, enabled: Boolean)
    
    // Update priority
    @Query("UPDATE connected_devices SET priority = :priority WHERE address = :address")
    suspend fun updatePriority(address: String, priority: Int)
    
    // Update motor configuration
    @Query("UPDATE connected_devices SET motor_config = :motorConfig WHERE address = :address")
    suspend fun updateMotorConfig(address: String, motorConfig: Int)
    
    // Update device type
    @Query("UPDATE connected_devices SET device_type = :deviceType WHERE address = :address")
    suspend fun updateDeviceType(address: String, deviceType: Int)
    
    // Update last connected timestamp
    @Query("UPDATE connected_devices SET last_connected_at = :timestamp WHERE address = :address")
    suspend fun updateLastConnected(address: String, timestamp: Long = System.currentTimeMillis())
    
    // Get device count
    @Query("SELECT COUNT(*) FROM connected_devices")
    suspend fun getDeviceCount(): Int
    
    // Reset all devices to priority 1
    @Query("UPDATE connected_devices SET priority = 1")
    suspend fun setAllDevicesPriorityTo1()
}
