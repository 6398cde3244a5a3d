/*
 * Declares the Room database over connected-device and setting tables, with one DAO accessor per
 * table; Room generates the implementation.
 */
package dz.techmology.mobot.core.database

import androidx.room.Database
import androidx.room.RoomDatabase
import dz.techmology.mobot.core.database.dao.ConnectedDevicesDao
import dz.techmology.mobot.core.database.dao.SettingsDao
import dz.techmology.mobot.core.database.entity.ConnectedDeviceEntity
import dz.techmology.mobot.core.database.entity.SettingEntity

/**
 * Changing either entity's columns requires raising version so Room can migrate.
 */
@Database(entities = [ConnectedDeviceEntity::class, SettingEntity::class], version = 1, exportSchema = false)
abstract class MobotDatabase : RoomDatabase() {

    abstract fun connectedDevicesDao(): ConnectedDevicesDao
    abstract fun settingsDao(): SettingsDao

    companion object {
        const val DATABASE_NAME = "mobot_database"
    }
}
