package dz.techmology.mobot.core.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Entity for storing connected devices
 */
@Entity(tableName = "connected_devices")
data class ConnectedDeviceEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    
    @ColumnInfo(name = "address")
    val address: String,
    
    @ColumnInfo(name = "device_name")
    val deviceName: String? = null,
    
    @ColumnInfo(name = "auto_connect")
    val autoConnect: Boolean = false,
    
    @ColumnInfo(name = "priority")
    val priority: Int = 5,
    
    @ColumnInfo(name = "motor_config")
    val motorConfig: Int = 0,
    
    @ColumnInfo(name = "device_type")
    val deviceType: Int = 1,
    
    @ColumnInfo(name = "color")
    val color: String = "#3EB073", // Default color (green)
    
    @ColumnInfo(name = "last_connected_at")
    val lastConnectedAt: Long = System.currentTimeMillis(),
    
    @ColumnInfo(name = "created_at")
    val createdAt: Long = System.currentTimeMillis()
    
)
