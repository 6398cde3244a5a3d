package dz.techmology.mobot.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import dz.techmology.mobot.core.database.entity.SettingEntity
import kotlinx.coroutines.flow.Flow

/**
 * DAO for settings storage
 */
@Dao
interface SettingsDao {
    // Insert or update a setting
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSetting(setting: SettingEntity): Long
    
    // Insert multiple settings
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSettings(settings: List<SettingEntity>)
    
    // Get a setting by key
    @Query("SELECT * FROM settings WHERE `key` = :key")
    suspend fun getSettingByKey(key: String): SettingEntity?
    
    // Observe a setting by key
    @Query("SELECT * FROM settings WHERE `key` = :key")
    fun observeSettingByKey(key: String): Flow<SettingEntity?>
    
    // Get all settings
    @Query("SELECT * FROM settings")
    suspend fun getAllSettings(): List<SettingEntity>
    
    // Observe all settings
    @Query("SELECT * FROM settings")
    fun observeAllSettings(): Flow<List<SettingEntity>>
    
    // Delete a setting by key
    @Query("DELETE FROM settings WHERE `key` = :key")
    suspend fun deleteSetting(key: String): Int
    
    // Delete all settings with a key prefix
    @Query("DELETE FROM settings WHERE `key` LIKE :prefix || '%'")
    suspend fun deleteSettingsByPrefix(prefix: String): Int
    
    // Delete all settings
    @Query("DELETE FROM settings")
    suspend fun deleteAllSettings()
    
    // Check if a setting exists
    @Query("SELECT EXISTS(SELECT 1 FROM settings WHERE `key` = :key)")
    suspend fun settingExists(key: String): Boolean
    
    // Get settings by prefix
    @Query("SELECT * FROM settings WHERE `key` LIKE :prefix || '%'")
    suspend fun getSettingsByPrefix(prefix: String): List<SettingEntity>
    
    // Observe settings by prefix
    @Query("SELECT * FROM settings WHERE `key` LIKE :prefix || '%'")
    fun observeSettingsByPrefix(prefix: String): Flow<List<SettingEntity>>
    
    // Count settings
    @Query("SELECT COUNT(*) FROM settings")
    suspend fun getSettingsCount(): Int
}
